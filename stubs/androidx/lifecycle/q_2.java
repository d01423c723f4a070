// Stand-in for a piece of AndroidX lifecycle under the name the app uses (no jar carries these
// names), written from the app's calls.
package androidx.lifecycle;

/**
 * Marks an owner of a lifecycle, whose state an s_2 registry holds.
 */
public interface q_2 {
}
