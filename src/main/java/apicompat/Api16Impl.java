package apicompat;

import android.app.Notification;
import android.widget.RemoteViews;

public abstract class Api16Impl {

    public static void setBigContentView(Notification notification, RemoteViews bigContentView) {
        notification.bigContentView = bigContentView;
    }
}
