/*
 * Activity base class that acts as a LifecycleOwner backed by a LifecycleRegistry. It also routes
 * key events through CompatUtils so that a handler can see them before the view hierarchy does.
 * onCreate injects ReportFragment, which in AndroidX feeds lifecycle events into this owner's
 * registry.
 */
package support.compat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import helpers.CompatUtils;
import keyevents.KeyEventComponent;

public abstract class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventComponent {
    /**
     * Returned by getLifecycle; it is the registry that ReportFragment and onSaveInstanceState
     * update.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // If the pre-hierarchy dispatch consumes the event, it stops here and never reaches the
        // window.
        if (decorView != null && CompatUtils.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }

        // This activity is passed both as the Activity and as the KeyEventComponent.
        // superDispatchKeyEvent is the way into Activity's own dispatch, bypassing this override.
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

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Calls the platform dispatch directly, so it does not loop back into the override above.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate so the fragment attaches to the created activity.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The registry moves to CREATED before the superclass saves state, so observers see the
        // activity as no longer started once its state is saved.
        this.lifecycleRegistry.markState(Lifecycle.State.CREATED);

        super.onSaveInstanceState(outState);
    }
}
