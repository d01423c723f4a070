// Stand-in for a piece of AndroidX lifecycle under the name the app uses (no jar carries these
// names), written from the app's calls.
package androidx.lifecycle;

import android.app.Activity;

import support.compat.LifecycleActivity;

public abstract class C_2 {

    /**
     * Called from onCreate: the activity's registry is CREATED from now on.
     */
    public static void c(Activity activity) {
        if (activity instanceof LifecycleActivity) {
            ((LifecycleActivity) activity).lifecycleRegistry.e(l_2.CREATED);
        }
    }
}
