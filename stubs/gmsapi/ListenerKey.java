// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

/**
 * Names a registered listener: two keys of the same listener object and type name are equal.
 */
public final class ListenerKey {
    public final Object listener;
    public final String typeName;

    public ListenerKey(Object listener, String typeName) {
        this.listener = listener;
        this.typeName = typeName;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ListenerKey)) {
            return false;
        }
        ListenerKey key = (ListenerKey) other;
        return listener == key.listener && typeName.equals(key.typeName);
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(listener) * 31 + typeName.hashCode();
    }
}
