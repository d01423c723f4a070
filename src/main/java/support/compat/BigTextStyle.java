/*
 * Notification style that shows a block of big text. On API 16 and up it installs a platform
 * Notification.BigTextStyle on the helper's builder. Below API 21 it also copies the text into the
 * notification extras.
 */
package support.compat;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;

import app.location.LocationProviderBase;

public final class BigTextStyle extends LocationProviderBase {
    public CharSequence bigText;

    @Override
    public final void addExtras(Bundle extras) {
        super.addExtras(extras);
        // Below Lollipop, the text is also stored in extras under "android.bigText", after the
        // superclass has added its own extras.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            extras.putCharSequence("android.bigText", bigText);
        }
    }

    @Override
    public final void applyTo(NotificationBuilderHelper helper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The platform style is bound to helper.platformBuilder through its constructor, with
            // a null big title and bigText as the body. Below API 16 nothing is applied.
            new Notification.BigTextStyle(helper.platformBuilder)
                    .setBigContentTitle(null)
                    .bigText(bigText);
        }
    }

    @Override
    public final String getStyleName() {
        // Returns the name of the AndroidX BigTextStyle class.
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
