// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsclient;

import gmsapi.ApiCall;
import tasks.PendingTask;

/**
 * A client of one of the service's APIs.
 */
public abstract class ApiClient {
    /**
     * Runs the call and returns the task that tells how it went.
     */
    public abstract PendingTask runApiCall(int kind, ApiCall call);
}
