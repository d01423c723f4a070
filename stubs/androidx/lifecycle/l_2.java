// Stand-in for a piece of AndroidX lifecycle under the name the app uses (no jar carries these
// names), written from the app's calls.
package androidx.lifecycle;

/**
 * Lifecycle states, in the order an owner reaches them.
 */
public enum l_2 {
    INITIALIZED,
    CREATED
}
