// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import android.os.Looper;

/**
 * A listener with the looper its callbacks run on and the key it is registered under.
 */
public final class ListenerHandle {
    public final Looper looper;
    public final Object listener;
    public final ListenerKey key;

    public ListenerHandle(Looper looper, Object listener, String typeName) {
        this.looper = looper;
        this.listener = listener;
        this.key = new ListenerKey(listener, typeName);
    }
}
