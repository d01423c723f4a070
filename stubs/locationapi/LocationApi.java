// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package locationapi;

/**
 * The location API of the service.
 */
public final class LocationApi {
    /**
     * Version of the location API this client library speaks.
     */
    public static int version = 1;
}
