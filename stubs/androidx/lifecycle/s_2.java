// Stand-in for a piece of AndroidX lifecycle under the name the app uses (no jar carries these
// names), written from the app's calls.
package androidx.lifecycle;

import android.os.Looper;

/**
 * Holds the current lifecycle state of its owner. Changes are made on the main thread only.
 */
public class s_2 {
    public final q_2 owner;
    public l_2 state = l_2.INITIALIZED;

    public s_2(q_2 owner) {
        this.owner = owner;
    }

    /**
     * Throws when the named method is called off the main thread.
     */
    public final void c(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    public final void e(l_2 state) {
        this.state = state;
    }
}
