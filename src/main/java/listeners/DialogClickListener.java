/*
 * Closes the dialog whose button was pressed: kinds 0 to 4 dismiss it, and any other kind cancels
 * it, which on Android also runs the dialog's cancel listener. The which argument is ignored.
 */
package listeners;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses dismiss or cancel; the callers shown here pass 2, 3 and 4.
     */
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.dismiss();
                break;
            case 3:
                dialogInterface.dismiss();
                break;
            case 4:
                dialogInterface.dismiss();
                break;
            default:
                dialogInterface.cancel();
                break;
        }
    }
}
