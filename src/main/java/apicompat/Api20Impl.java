package apicompat;

import android.app.Notification;
import android.os.Bundle;

public abstract class Api20Impl {

    public static void setExtras(Notification.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
