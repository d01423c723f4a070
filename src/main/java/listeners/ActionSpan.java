/*
 * A clickable text span whose click action depends on kind. Kind 0 opens a dialog asking whether
 * to reset settings, using target as the Context, with a finish button that uses
 * DialogClickListener kind 3. Any other kind treats target as a TemplateTag and inserts its
 * wrapped tag text at the cursor of the activity's template input.
 */
package listeners;

import dialogs.DialogBuilder;
import dialogs.DialogParams;

import android.content.Context;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.view.View;

import de.zendetia.speedoverlay.MainActivity;
import de.zendetia.speedoverlay.R;

public final class ActionSpan extends ClickableSpan {
    /**
     * A Context for kind 0 and a TemplateTag otherwise; the casts in onClick depend on this match.
     */
    public final Object target;
	public final MainActivity activity;
	public final int kind;

    public ActionSpan(MainActivity mainActivity, Object target, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
    	switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                DialogBuilder builder = new DialogBuilder((Context) this.target);
                CharSequence text = mainActivity.getText(R.string.reset_settings_question);
                DialogParams params = builder.params;
                params.message = text;
                DialogClickListener dialogClickListener = new DialogClickListener(3);
                params.secondaryText = params.context.getText(R.string.action_finish);
                params.secondaryListener = dialogClickListener;
                builder.create().show();
                return;
            default:
                Editable template = this.activity.templateInput.getText();
                int selectionStart = this.activity.templateInput.getSelectionStart();
                TemplateTag templateTag = (TemplateTag) this.target;
                template.insert(selectionStart, templateTag.resolveValue());
                return;
        }
    }
}
