package androidx.lifecycle;

/**
 * Lifecycle states, in the order an owner reaches them.
 */
public enum l_2 {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}
