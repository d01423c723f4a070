package dialogs;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What a DialogBuilder puts in its dialog. A button shows only when its text is set.
 */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * The neutral button.
     */
    public CharSequence secondaryText;
    public DialogInterface.OnClickListener secondaryListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
