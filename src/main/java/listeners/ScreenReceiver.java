/*
 * Hides the overlay when the screen turns off and shows it again when the screen turns on, but
 * only if it was visible at screen-off; overlayWasShown carries that state between the two
 * broadcasts. Both paths call toggleOverlay(true). The screen-on path checks overlayShown first,
 * so an overlay that is already visible is not toggled off.
 */
package listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.zendetia.speedoverlay.OverlayService;

public final class ScreenReceiver extends BroadcastReceiver {
    public boolean overlayWasShown;
    public final OverlayService service;

    public ScreenReceiver(OverlayService overlayService) {
        this.service = overlayService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            this.overlayWasShown = this.service.overlayShown;
            if (this.overlayWasShown) {
                Log.i("SpeedOverlay", "Hiding Overlay and disabling GPS due to screen off event");
                this.service.toggleOverlay(true);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (this.overlayWasShown) {
                if (!this.service.overlayShown) {
                    this.service.toggleOverlay(true);
                    Log.i("SpeedOverlay", "Showing Overlay and enabling GPS after screen on event");
                }
            }
        }
    }
}
