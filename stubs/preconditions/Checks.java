// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package preconditions;

/**
 * Argument checks of the client library.
 */
public final class Checks {
    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }
}
