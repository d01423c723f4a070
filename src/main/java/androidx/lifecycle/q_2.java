package androidx.lifecycle;

/**
 * Marks an owner of a lifecycle, whose state an s_2 registry holds.
 */
public interface q_2 {
}
