package compat;

import android.content.pm.ShortcutInfo;

public abstract class ShortcutApi29 {

    /**
     * From API 29 the long-lived flag is set on the builder itself.
     */
    public static void applyLongLived(ShortcutInfo.Builder builder) {
        builder.setLongLived(true);
    }
}
