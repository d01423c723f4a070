package compat;

import android.app.Notification;

public abstract class NotificationActionHelper {

    public static void setTitle(Notification.Action action, CharSequence title) {
        action.title = title;
    }
}
