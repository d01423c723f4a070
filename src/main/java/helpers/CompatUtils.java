package helpers;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import keyevents.KeyEventComponent;

public abstract class CompatUtils {

    /**
     * True on Android 13 (API 33) and later, where POST_NOTIFICATIONS is a runtime permission.
     */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * True when the event was consumed before the view hierarchy saw it. The platform hands
     * unhandled keys to the views' listeners itself, after the hierarchy, and this app registers
     * no listener to run before it, so nothing consumes the event here.
     */
    public static boolean dispatchBeforeHierarchy(View decorView, KeyEvent event) {
        return false;
    }

    /**
     * From API 28 the framework dispatch of the component does the whole job. Below it, the
     * activity's own steps run here: user interaction, the window, then the activity's key
     * callbacks.
     */
    public static boolean dispatchKeyEvent(KeyEventComponent component, View decorView, Activity activity, KeyEvent event) {
        if (component == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return component.superDispatchKeyEvent(event);
        }
        activity.onUserInteraction();
        if (activity.getWindow().superDispatchKeyEvent(event)) {
            return true;
        }
        return event.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null, activity);
    }
}
