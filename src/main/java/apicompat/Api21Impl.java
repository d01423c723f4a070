package apicompat;

import android.app.Notification;
import android.widget.RemoteViews;

public abstract class Api21Impl {

    public static void setHeadsUpContentView(Notification notification, RemoteViews headsUpContentView) {
        notification.headsUpContentView = headsUpContentView;
    }
}
