package compat;

import android.content.Context;
import android.view.WindowManager;

public abstract class WindowContextHelper {

    /**
     * A window context for overlay windows (API 30), so views inflated from it get its
     * configuration.
     */
    public static Context createUiContext(Context context) {
        return context.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
    }
}
