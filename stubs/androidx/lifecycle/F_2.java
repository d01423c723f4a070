// Stand-in for a piece of AndroidX lifecycle under the name the app uses (no jar carries these
// names), written from the app's calls.
package androidx.lifecycle;

/**
 * Produces a value on demand, e.g. the initializer of a Lazy.
 */
public interface F_2 {
    Object c();
}
