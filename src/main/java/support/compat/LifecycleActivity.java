package support.compat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.C_2;

import helpers.CompatUtils;
import keyevents.KeyEventComponent;

public abstract class LifecycleActivity extends Activity implements androidx.lifecycle.q_2, KeyEventComponent {
    public final androidx.lifecycle.s_2 lifecycleRegistry = new androidx.lifecycle.s_2(this);

    /**
     * The decor view gets the first chance at the event. If it handles it, the rest of dispatch is
     * skipped.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null && CompatUtils.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }

        return CompatUtils.dispatchKeyEvent(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null && CompatUtils.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }

        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * Exposes the framework behaviour to the helper. Calling dispatchKeyEvent instead would
     * re-enter the override above.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        C_2.c(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // lifecycleRegistry is moved to CREATED before the framework saves state.
        androidx.lifecycle.s_2 lifecycle = this.lifecycleRegistry;
        lifecycle.c("markState");
        androidx.lifecycle.l_2 state = androidx.lifecycle.l_2.CREATED;
        lifecycle.c("setCurrentState");
        lifecycle.e(state);

        super.onSaveInstanceState(outState);
    }
}
