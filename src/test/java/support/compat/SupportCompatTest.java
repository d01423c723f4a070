/*
 * Robolectric tests check the notification and permission helpers against what the platform
 * records. A built Notification must carry the builder's title, its big-text style and its actions
 * in its extras and action array. setFlag must set or clear one bit mask without touching other
 * bits. The permission helper must reject an empty permission name and otherwise hand the
 * permissions and request code to the activity, where the shadow activity reads them back.
 */
package support.compat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SupportCompatTest {
    /**
     * The Robolectric application is shared by every test, so each test makes its own builder and
     * activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildAppliesStyleAndActions() {
        NotificationBuilder builder = new NotificationBuilder(context, "default");
        builder.contentTitle = "Speed";
        BigTextStyle style = new BigTextStyle();
        style.bigText = "42 km/h";
        builder.setStyle(style);
        NotificationAction action = new NotificationAction(0x7f0d0000, "Stop",
                PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        assertEquals(0x7f0d0000, action.iconResId);
        builder.actions.add(action);
        Notification notification = builder.build();
        // The style is recorded by its AndroidX class name under the compat template extra, next
        // to the big text it set.
        assertEquals("androidx.core.app.NotificationCompat$BigTextStyle",
                notification.extras.getString("androidx.core.app.extra.COMPAT_TEMPLATE"));
        assertEquals("42 km/h", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Speed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stop", notification.actions[0].title);
        // The icon resource id given to the action comes back through the platform Icon of the
        // built action.
        assertEquals(0x7f0d0000, notification.actions[0].getIcon().getResId());
    }

    @Test
    public void setFlagChangesOnlyItsMask() {
        NotificationBuilder builder = new NotificationBuilder(context, "default");
        builder.notification.flags = 0x02;
        builder.setFlag(0x10, true);
        // With flags 0x02, setting mask 0x10 gives 0x02 | 0x10 = 0x12.
        assertEquals(0x12, builder.notification.flags);
        builder.setFlag(0x10, false);
        // Clearing 0x10 returns 0x02, so bit 0x02 was left alone.
        assertEquals(0x02, builder.notification.flags);
    }

    @Test
    public void requestPermissionsCompat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array holding an empty permission name throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> PermissionsCompat.requestPermissionsCompat(activity, new String[]{""}, 1));
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionsCompat.requestPermissionsCompat(activity, permissions, 7);
        // The shadow keeps only the last request, so this must be the one with code 7.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }
}
