package dialogs;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder {
    public final DialogParams params;
    public final int themeResId;

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    /**
     * themeResId 0 takes the context's default dialog theme.
     */
    public DialogBuilder(Context context, int themeResId) {
        this.params = new DialogParams(context);
        this.themeResId = themeResId;
    }

    public final AlertDialog create() {
        DialogParams params = this.params;
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context, themeResId)
                .setTitle(params.title)
                .setMessage(params.message);
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            builder.setNegativeButton(params.negativeText, params.negativeListener);
        }
        if (params.secondaryText != null) {
            builder.setNeutralButton(params.secondaryText, params.secondaryListener);
        }
        return builder.create();
    }
}
