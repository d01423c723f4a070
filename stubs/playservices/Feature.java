// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package playservices;

/**
 * An optional feature of the service that a call may need. The stand-in offers none.
 */
public final class Feature {
}
