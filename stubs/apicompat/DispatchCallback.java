// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package apicompat;

import android.content.Context;
import android.location.LocationManager;

import fused.FusedLocationApi;
import gmsapi.ListenerKey;
import gmsapi.RegistrationBuilder;
import tasks.TaskCompleter;

/**
 * The work of a call. Kind 15 checks the location settings of a settings request; the
 * registration form unregisters the listener of its key.
 */
public final class DispatchCallback {
    public final RegistrationBuilder builder;
    public final ListenerKey key;

    /**
     * Kind 15, the only one used, is the settings check. It needs only the device's location
     * switch, so the request is not kept.
     */
    public DispatchCallback(int kind, Object request) {
        this.builder = null;
        this.key = null;
    }

    public DispatchCallback(RegistrationBuilder builder, ListenerKey key) {
        this.builder = builder;
        this.key = key;
    }

    public final void run(FusedLocationApi client, TaskCompleter completer) {
        if (builder != null) {
            builder.unregisterCall.unregister();
            completer.task.finish(Boolean.TRUE, null, false);
        } else {
            LocationManager locationManager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isLocationEnabled()) {
                completer.task.finish(Boolean.TRUE, null, false);
            } else {
                completer.setException(new IllegalStateException("Location is turned off"));
            }
        }
    }
}
