// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import apicompat.DispatchCallback;
import gmscall.RemoteCall;

/**
 * The call that registers a listener and the one that unregisters it.
 */
public final class RegistrationMethods {
    public final RemoteCall registration;
    public final DispatchCallback unregisterCall;

    public RegistrationMethods(RemoteCall registration, DispatchCallback unregisterCall) {
        this.registration = registration;
        this.unregisterCall = unregisterCall;
    }
}
