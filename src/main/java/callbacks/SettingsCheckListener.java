package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import app.location.FusedLocationClient;
import tasks.PendingTask;
import tasks.TaskListener;

/**
 * Opens the location settings when the location settings check failed.
 */
public final class SettingsCheckListener implements TaskListener {
    public final FusedLocationClient client;

    public SettingsCheckListener(FusedLocationClient client) {
        this.client = client;
    }

    @Override
    public final void onComplete(PendingTask task) {
        // Only an Activity can start a screen for a result. 12 is MainActivity's
        // ACTIVITY_RESULT_ENABLE_LOCATION_SERVICE.
        if (!task.isSuccessful() && client.context instanceof Activity) {
            ((Activity) client.context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12);
        }
    }
}
