/*
 * Turns its public fields into a platform ShortcutInfo through ShortcutInfo.Builder, adding the
 * icon, long label and extras only when they are present, with the rank always set to 0. The
 * context, id, short label and intents are passed on with no check. Every build also marks the
 * shortcut as long-lived: from Android 10 (Q) this goes through ShortcutApi29, and on older
 * versions a flag is put into the extras bundle.
 */
package app.shortcuts;

import compat.ShortcutApi29;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

public final class ShortcutBuilder {

    public Context context;
    public PersistableBundle extras;
    public IconCompat icon;
    public Intent[] intents;
    public CharSequence longLabel;
    public CharSequence shortLabel;
    public String id;

    public final ShortcutInfo build() {

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id)
                .setShortLabel(shortLabel)
                .setIntents(intents);
        if (icon != null) {
            builder.setIcon(icon.toIcon(context));
        }
        if (!TextUtils.isEmpty(longLabel)) {
            builder.setLongLabel(longLabel);
        }
        if (!TextUtils.isEmpty(null)) {
            builder.setDisabledMessage(null);
        }
        builder.setRank(0);
        if (extras != null) {
            builder.setExtras(extras);
        }

        // older platforms carry the long-lived flag in the extras bundle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ShortcutApi29.applyLongLived(builder);
        } else {
            // Creates the bundle when none was set and stores it in the field, so later builds
            // reuse the bundle with the flag already in it.
            if (extras == null) {
                extras = new PersistableBundle();
            }
            ShortcutExtras.putLongLivedFlag(extras);
            // Extras are set on the builder again after the flag is added, which covers the case
            // where extras was null before.
            builder.setExtras(extras);
        }
        return builder.build();
    }
}
