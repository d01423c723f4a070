// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import gmscall.RemoteCall;
import gmslisteners.UpdateRegistration;

/**
 * Collects the parts of a listener registration.
 */
public final class RegistrationBuilder {
    public RemoteCall registerCall;
    public UpdateRegistration unregisterCall;
    public Object holder;
    public int methodKey;
}
