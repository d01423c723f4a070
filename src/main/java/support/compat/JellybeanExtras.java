package support.compat;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public abstract class JellybeanExtras {

    /**
     * The notification's extras, created empty when it has none.
     */
    public static Bundle getExtras(Notification notification) {
        if (notification.extras == null) {
            notification.extras = new Bundle();
        }
        return notification.extras;
    }

    /**
     * Maps each action's index to its extras; null when no action has any.
     */
    public static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> actionExtrasList) {
        SparseArray<Bundle> actionExtrasMap = null;
        for (int i = 0; i < actionExtrasList.size(); i++) {
            Bundle actionExtras = actionExtrasList.get(i);
            if (actionExtras != null) {
                if (actionExtrasMap == null) {
                    actionExtrasMap = new SparseArray<>();
                }
                actionExtrasMap.put(i, actionExtras);
            }
        }
        return actionExtrasMap;
    }
}
