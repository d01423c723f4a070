// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package locationapi;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

/**
 * Asks whether the device's settings allow these location requests. The check needs only the
 * device's location switch, so the requests are not kept.
 */
public final class SettingsRequest {
    public SettingsRequest(ArrayList<LocationRequest> requests, boolean alwaysShow, boolean needBle) {
    }
}
