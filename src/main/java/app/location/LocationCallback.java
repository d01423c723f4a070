package app.location;

import android.location.Location;

/**
 * Handles location updates/events.
 */
public interface LocationCallback {
    /**
     * Called whenever an update to the location is delivered.
     */
    void onLocation(Location location);
}
