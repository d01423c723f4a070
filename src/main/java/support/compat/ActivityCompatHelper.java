package support.compat;

import android.app.Activity;
import android.app.SharedElementCallback;

/**
 * Utility class for accessing some features of Activity on newer API levels
 * in a backward compatible fashion.
 */
public abstract class ActivityCompatHelper {

    /**
     * The argument must be an OnSharedElementsReadyListener; anything else throws
     * ClassCastException.
     */
    public static void notifySharedElementsReady(Object sharedElementCallback) {
        SharedElementCallback.OnSharedElementsReadyListener listener =
                (SharedElementCallback.OnSharedElementsReadyListener) sharedElementCallback;
        listener.onSharedElementsReady();
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Activity.requestPermissions exists only from API 23, so callers must check the version
     * first.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
