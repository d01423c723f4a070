package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import support.compat.LifecycleActivity;

/**
 * Keeps a LifecycleActivity's registry in step with the activity's callbacks.
 */
public abstract class C_2 {

    /**
     * Called from onCreate, so the activity is CREATED now; later changes come through the
     * application's activity callbacks, which stop at onDestroy.
     */
    public static void c(final Activity activity) {
        if (!(activity instanceof LifecycleActivity)) {
            return;
        }
        final s_2 registry = ((LifecycleActivity) activity).lifecycleRegistry;
        registry.e(l_2.CREATED);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private void move(Activity changed, l_2 state) {
                if (changed == activity) {
                    registry.e(state);
                }
            }

            @Override
            public void onActivityCreated(Activity changed, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity changed) {
                move(changed, l_2.STARTED);
            }

            @Override
            public void onActivityResumed(Activity changed) {
                move(changed, l_2.RESUMED);
            }

            @Override
            public void onActivityPaused(Activity changed) {
                move(changed, l_2.STARTED);
            }

            @Override
            public void onActivityStopped(Activity changed) {
                move(changed, l_2.CREATED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity changed, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity changed) {
                if (changed == activity) {
                    registry.e(l_2.DESTROYED);
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
