package support.compat;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import iconapi.IconApi28;

import java.lang.reflect.InvocationTargetException;

public final class NotificationAction {
    /*
     * Resource id of the icon, or 0.
     */
    public int iconResId;
    public IconCompat icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public boolean remoteInputsAllowed;
    public final boolean allowGeneratedReplies;
    public final Bundle extras;

    /**
     * Create an action button for use in a {@link android.app.Notification}.
     * @param icon icon resource id to use for this action. Use 0 if no icon should be displayed.
     * @param title title to use for this action.
     * @param intent intent to use for this action.
     */
    public NotificationAction(int icon, String title, PendingIntent intent) {
        IconCompat iconCompat;
        // Zero means the action has no icon, so icon stays null and iconResId stays 0.
        if (icon == 0) {
            iconCompat = null;
        } else {
            iconCompat = IconCompat.createWithResource(null, "", icon);
        }
        Bundle extras = new Bundle();
        this.remoteInputsAllowed = true;
        this.icon = iconCompat;
        if (iconCompat != null) {
            int type = iconCompat.mType;
            // -1 means the type must be read from the platform icon. Below API 23 it stays -1.
            if (type == -1) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.M) {
                    Object platformIcon = iconCompat.mObj1;
                    if (sdk >= Build.VERSION_CODES.P) {
                        // API 28+ reads the type directly, while API 23–27 uses reflection. Any
                        // reflection failure is logged and leaves -1, so no resource id is
                        // recorded.
                        type = IconApi28.getType(platformIcon);
                    } else {
                        try {
                            type = (Integer) platformIcon.getClass().getMethod("getType", (Class<?>[]) null)
                                    .invoke(platformIcon, (Object[]) null);
                        } catch (IllegalAccessException e) {
                            Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                            type = -1;
                        } catch (InvocationTargetException e) {
                            Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                            type = -1;
                        } catch (NoSuchMethodException e) {
                            Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                            type = -1;
                        }
                    }
                }
            }
            // Only a resource icon has its id copied into iconResId.
            if (type == Icon.TYPE_RESOURCE) {
                this.iconResId = iconCompat.getResId();
            }
        }
        // Titles longer than 5120 characters are cut to that length.
        this.title = NotificationBuilder.limitCharSequence(title);
        this.actionIntent = intent;
        this.extras = extras;
        this.allowGeneratedReplies = true;
        this.remoteInputsAllowed = true;
    }

    /**
     * Get the icon for this action.
     * @return the icon, created from the icon resource id if needed
     */
    public final IconCompat getIcon() {
        // Rebuilds the icon from iconResId on first use when none was kept, and caches it for
        // later calls.
        if (icon == null && iconResId != 0) {
            icon = IconCompat.createWithResource(null, "", iconResId);
        }
        return icon;
    }
}
