// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package com.google.android.gms.location;

import android.os.WorkSource;

/**
 * What a client asks of the location updates. The stand-in reads only the interval; the other
 * values are not used here.
 */
public final class LocationRequest {
    /**
     * Milliseconds between updates.
     */
    public final long interval;

    public LocationRequest(int priority, long interval, long minInterval, long maxDelay,
                           long endTime, long duration, int maxCount, float minDistance,
                           boolean waitForAccuracy, long maxAge, int option1, int option2,
                           String tag, boolean flag, WorkSource workSource, Object identity) {
        this.interval = interval;
    }
}
