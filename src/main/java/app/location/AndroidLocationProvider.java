/*
 * Delivers GPS fixes from the platform LocationManager to a LocationCallback, through a
 * LocationListenerAdapter. startUpdates lazily fetches the manager and registers the adapter, but
 * only when fine location permission is granted. stopUpdates removes that same adapter instance.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import content.ContextCompat;

/**
 * A wrapper to deliver updates from {@code android.location}.
 */
public final class AndroidLocationProvider extends LocationProviderBase {
    /**
     * Null until the first startUpdates call; stopUpdates checks for null so it works before any
     * start.
     */
    public LocationManager locationManager = null;
    public final LocationListenerAdapter listener;

    public AndroidLocationProvider(Context context, LocationCallback listener) {
        super(context);
        this.listener = new LocationListenerAdapter(listener);
    }

    @Override
    public final void startUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) ((Context) context).getSystemService(Context.LOCATION_SERVICE);
        }

        // ignore approximate location permission
        int fineLocationStatus = ContextCompat.checkSelfPermission((Context) context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission nothing is registered and the callback gets no error or
        // update.
        if (fineLocationStatus != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for GPS fixes at most every 500 ms with no minimum distance, delivered on the main
        // thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, listener, Looper.getMainLooper());
    }

    @Override
    public final void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
