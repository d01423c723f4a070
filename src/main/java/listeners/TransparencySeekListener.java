/*
 * Saves the transparency seek bar into "t_seek" on every change and warns when the user lets go at
 * a low value. onProgressChanged sets warnPending on the change that crosses down to 10 or below.
 * onStopTrackingTouch shows the warning only if the bar is still at 10 or below and no activity
 * dialog is showing, and then always clears the flag.
 */
package listeners;

import dialogs.DialogBuilder;
import dialogs.DialogParams;

import android.content.DialogInterface;
import android.widget.SeekBar;

import de.zendetia.speedoverlay.MainActivity;
import de.zendetia.speedoverlay.R;

public final class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
	public boolean warnPending;

    public TransparencySeekListener(MainActivity mainActivity) {
    	this.activity = mainActivity;
    	this.warnPending = false;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
    	int progress = seekBar.getProgress();
    	MainActivity mainActivity = this.activity;
    	// The stored value is read before the new one is written, so it still holds the previous
    	// setting; moving from 15 to 8 sets the flag, while moving from 8 to 5 does not.
    	if (progress <= 10 && mainActivity.prefs.getInt("t_seek", 100) > 10) {
            this.warnPending = true;
        }
    	mainActivity.prefsEditor.putInt("t_seek", value);
    	mainActivity.prefsEditor.commit();
    	mainActivity.pushUpdateToService();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    	if (this.warnPending && seekBar.getProgress() <= 10) {
        	MainActivity mainActivity = this.activity;
        	if (mainActivity.dialog == null || !mainActivity.dialog.isShowing()) {
                try {
                    DialogBuilder builder = new DialogBuilder(mainActivity, R.style.AlertDialogCustom);

                    DialogParams params = (DialogParams) builder.params;
                    params.title = "Low visibility!";
                    params.message = "You set the transparency to a low value!\nThe speed will be hard to see on a white background!";
                    DialogClickListener dialogClickListener = new DialogClickListener(4);
                    String string = "OK";
                    DialogInterface.OnClickListener onClickListener = dialogClickListener;
                    params.positiveText = string;
                    params.positiveListener = onClickListener;
                    // The dialog is kept on the activity so that the isShowing check above stops a
                    // second warning from stacking on top of it.
                    mainActivity.dialog = builder.create();
                    mainActivity.dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.warnPending = false;
    }
}
