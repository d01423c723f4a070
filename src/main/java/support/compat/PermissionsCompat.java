package support.compat;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import content.ContextCompat;
import helpers.CompatUtils;
import helpers.PermissionResultRunnable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper for accessing features in {@link Activity}.
 * On API 23+, we just call directly into the framework.
 */
public abstract class PermissionsCompat extends ContextCompat {

    /**
     * Compat for {@link Activity#requestPermissions(String[], int)}
     * When the platform does not support {@code android.Manifest.permission#POST_NOTIFICATIONS},
     * a request that only contains that permission is skipped, and it is filtered out of
     * the permissions handed on below API 23.
     */
    public static void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
        // Allocated only when a notification permission is found. It is non-null exactly when
        // hideNotificationPermission is true, which the size reads below depend on.
        Set<Integer> indexes = null;
        boolean hideNotificationPermission = false;
        for (int i = 0; i < permissions.length; i++) {
            // A null or empty entry throws before any permission is requested.
            if (TextUtils.isEmpty(permissions[i])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) +
                        " must not contain null or empty values");
            }
            if (!CompatUtils.isAtLeastT() && TextUtils.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
                if (indexes == null) {
                    indexes = new HashSet<>();
                }
                indexes.add(i);
                hideNotificationPermission = true;
            }
        }

        // Example: ["CAMERA", "POST_NOTIFICATIONS"] when isAtLeastT() is false gives indexes {1},
        // so the count is 1 and the array becomes ["CAMERA"].
        int numReturnPermissions = hideNotificationPermission ? permissions.length - indexes.size() : permissions.length;
        String[] returnPermissions = hideNotificationPermission ? new String[numReturnPermissions] : permissions;

        if (hideNotificationPermission) {
            int itemsAdded = 0;
            // No request is made and no result is posted when every entry was filtered out.
            if (indexes.size() == permissions.length) {
                // all permissions are POST_NOTIFICATIONS
                return;
            }

            // copy all permissions except the notification ones
            for (int i = 0; i < permissions.length; i++) {
                if (!indexes.contains(i)) {
                    returnPermissions[itemsAdded] = permissions[i];
                    itemsAdded++;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity instanceof RequestCodeValidator) {
                ((RequestCodeValidator) activity).getClass();
            }
            // On API 23+ the unfiltered array is passed, so the notification permission is still
            // included here.
            ActivityCompatHelper.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // Below API 23 the filtered result is posted to the main looper, and only for
            // activities implementing PermissionResultCallback. Other activities receive nothing.
            new Handler(Looper.getMainLooper()).post(new PermissionResultRunnable(
                    returnPermissions, activity, requestCode, 1));
        }
    }

}
