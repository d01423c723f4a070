// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import gmscall.RemoteCall;
import playservices.Feature;

/**
 * A call that a client runs once, with the method key it is tracked under.
 */
public final class ApiCall {
    public final RemoteCall call;
    public final int methodKey;

    public ApiCall(RemoteCall call, Feature[] features, boolean autoResolveMissingFeatures, int methodKey) {
        this.call = call;
        this.methodKey = methodKey;
    }
}
