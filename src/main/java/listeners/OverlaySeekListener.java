/*
 * Saves the overlay size seek bar into the "s_seek" preference and notifies the service, but only
 * for changes the user made.
 */
package listeners;

import android.widget.SeekBar;

import de.zendetia.speedoverlay.MainActivity;

public final class OverlaySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public OverlaySeekListener(MainActivity mainActivity) {
    	this.activity = mainActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
        	MainActivity mainActivity = this.activity;
        	// The bar counts from 0 while the stored size starts at 10, so progress 60 stores 70;
        	// SeekBarPrefListener subtracts the same 10.
        	mainActivity.prefsEditor.putInt("s_seek", progress + 10);
        	mainActivity.prefsEditor.commit();
        	mainActivity.pushUpdateToService();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
