package support.compat;

import android.app.Notification;
import android.os.Build;

import app.location.LocationProviderBase;

/**
 * Shows the builder's custom views inside the platform's standard notification frame.
 */
public final class OverlayNotificationStyle extends LocationProviderBase {

    @Override
    public final void applyTo(NotificationBuilderHelper helper) {
        // From API 24 the platform draws the frame around the custom views itself. Below it the
        // builder's own views are shown as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            helper.platformBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
    }

    @Override
    public final String getStyleName() {
        return "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle";
    }
}
