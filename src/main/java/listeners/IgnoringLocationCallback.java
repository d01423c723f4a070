package listeners;

import android.location.Location;

import app.location.LocationCallback;

import de.zendetia.speedoverlay.MainActivity;

/**
 * Location callback that takes no action for any location it receives.
 */
public final class IgnoringLocationCallback implements LocationCallback {
    @Override
    public final void onLocation(Location location) {
        int flags = MainActivity.DEFAULT_FLAGS;
    }
}
