/*
 * Robolectric tests of ShortcutBuilder.build: the fields set on the builder must come back in the
 * ShortcutInfo, and the shortcut is marked long-lived. On a platform level before Q the long-lived
 * mark is checked in the extras instead.
 */
package app.shortcuts;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.graphics.drawable.IconCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShortcutBuilderTest {

    @Test
    public void buildSetsEveryField() {
        Context context = RuntimeEnvironment.getApplication();
        ShortcutBuilder builder = new ShortcutBuilder();
        builder.context = context;
        builder.id = "start";
        builder.shortLabel = "Start";
        builder.longLabel = "Start overlay";
        builder.intents = new Intent[]{new Intent("de.zendetia.speedoverlay.START")};
        // An icon made from a resource id alone, with no context and an empty package name; only
        // the id is checked below.
        builder.icon = IconCompat.createWithResource(null, "", 0x7f0d0000);
        builder.extras = new PersistableBundle();
        builder.extras.putString("key", "value");
        ShortcutInfo info = builder.build();
        assertEquals("start", info.getId());
        assertEquals("Start", info.getShortLabel());
        assertEquals("Start overlay", info.getLongLabel());
        assertEquals("de.zendetia.speedoverlay.START", info.getIntents()[0].getAction());
        assertEquals(0x7f0d0000, info.getIcon().getResId());
        assertEquals("value", info.getExtras().getString("key"));
        // No field set above asks for it, so build marks the shortcut long-lived itself.
        assertTrue(info.isLongLived());
    }

    @Test
    public void buildBeforeQCarriesTheLongLivedFlagInTheExtras() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set through reflection to pretend an Android P device.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            ShortcutBuilder builder = new ShortcutBuilder();
            builder.context = RuntimeEnvironment.getApplication();
            builder.id = "stop";
            builder.shortLabel = "Stop";
            builder.intents = new Intent[]{new Intent("de.zendetia.speedoverlay.STOP")};
            // Below Q the long-lived mark goes into the extras as "extraLongLived"; no extras,
            // long label or icon were set, so build works without them.
            assertTrue(builder.build().getExtras().getBoolean("extraLongLived"));
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests on the wrong
            // level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
