/*
 * Adapts the platform LocationListener interface to LocationCallback. Only location changes are
 * forwarded; provider enabled, disabled and status events are ignored.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards location updates from a LocationListener to a LocationCallback.
 */
public final class LocationListenerAdapter implements LocationListener {
    public final LocationCallback callback;

    public LocationListenerAdapter(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Each fix is passed through unchanged, on the thread the LocationManager delivers it on.
        callback.onLocation(location);
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
