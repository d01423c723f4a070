package callbacks;

import android.location.Location;
import android.os.SystemClock;

import app.location.LocationCallback;

import de.zendetia.speedoverlay.OverlayService;

/**
 * Draws each fix on the overlay.
 */
public final class LocationUpdateListener implements LocationCallback {
    public final OverlayService service;

    public LocationUpdateListener(OverlayService service) {
        this.service = service;
    }

    @Override
    public final void onLocation(Location location) {
        OverlayService service = this.service;
        // buildOverlayText compares with the previous fix, so the fix is stored after it.
        service.setOverlayText(service.buildOverlayText(location));
        service.lastLocation = location;
        service.lastRefreshTime = SystemClock.elapsedRealtime();
    }
}
