package services;

import android.content.Context;
import android.content.Intent;

public abstract class ServiceStarter {

    /**
     * From Android O. The started service must call startForeground soon after.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
