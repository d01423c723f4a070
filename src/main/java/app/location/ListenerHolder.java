package app.location;

/**
 * Holds the location callback that is registered with the fused location client.
 */
public final class ListenerHolder {
    /**
     * Final because stopUpdates rebuilds its unregister key from this same holder.
     */
    public final LocationCallback listener;

    public ListenerHolder(LocationCallback listener) {
        this.listener = listener;
    }
}
