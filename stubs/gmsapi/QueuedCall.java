// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import fused.FusedLocationApi;

/**
 * A registration waiting on the manager's handler. The call count it was queued with is not
 * needed by the stand-in.
 */
public final class QueuedCall {
    public final RegistrationRequest request;
    public final FusedLocationApi client;

    public QueuedCall(RegistrationRequest request, int callCount, FusedLocationApi client) {
        this.request = request;
        this.client = client;
    }
}
