/*
 * A LocationCallback that accepts location updates and does nothing with them.
 */
package listeners;

import android.location.Location;

import app.location.LocationCallback;

public final class IgnoringLocationCallback implements LocationCallback {
    @Override
    public final void onLocation(Location location) {
    }
}
