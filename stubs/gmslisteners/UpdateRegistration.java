// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmslisteners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import app.location.ListenerHolder;
import com.google.android.gms.location.LocationRequest;
import fused.FusedLocationApi;
import gmsapi.ListenerHandle;

/**
 * Feeds a handle's ListenerHolder with the fixes of the device's LocationManager: its fused
 * provider where it has one, else gps.
 */
public final class UpdateRegistration implements LocationListener {
    public final FusedLocationApi client;
    public final ListenerHandle handle;

    public UpdateRegistration(FusedLocationApi client, ListenerHandle handle) {
        this.client = client;
        this.handle = handle;
    }

    /**
     * Fixes arrive at the request's interval on the handle's looper.
     */
    public final void register(LocationRequest request) {
        LocationManager locationManager = locationManager();
        String provider = locationManager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)
                ? LocationManager.FUSED_PROVIDER : LocationManager.GPS_PROVIDER;
        locationManager.requestLocationUpdates(provider, request.interval, 0.0F, this, handle.looper);
    }

    public final void unregister() {
        locationManager().removeUpdates(this);
    }

    public final LocationManager locationManager() {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public final void onLocationChanged(Location location) {
        ((ListenerHolder) handle.listener).listener.onLocation(location);
    }
}
