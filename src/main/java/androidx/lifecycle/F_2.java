package androidx.lifecycle;

/**
 * Produces a value on demand, e.g. the initializer of a Lazy.
 */
public interface F_2 {
    Object c();
}
