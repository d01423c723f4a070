package de.zendetia.speedoverlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import listeners.ActionSpan;
import listeners.LinkSpan;
import listeners.TemplateTag;

/**
 * Issue 3: the settings screen's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] BOXES = {"o_showNot", "o_movable", "o_unitName", "o_accuracy", "o_coordinates",
            "o_height", "o_integer", "o_inverted", "o_start_min", "o_keep_screen_on", "o_notType", "o_customTemplate",
            "o_tapActions"};
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopped() {
        OverlayService.running = false;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("preferences", 0);
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstOpenStoresTheDefaultsAndShowsThem() {
        MainActivity activity = open();
        SharedPreferences prefs = prefs();
        assertEquals(1, prefs.getInt("u_mode", -1));
        assertEquals(70, prefs.getInt("s_seek", -1));
        assertEquals(45, prefs.getInt("t_seek", -1));
        assertEquals("FUSED", prefs.getString("a_group", null));
        assertEquals(31, prefs.getInt("versionCode", 0));
        assertEquals(activity.getString(R.string.default_template), prefs.getString("s_customTemplate", null));
        assertEquals("Service is stopped!", activity.serviceStatusView.getText().toString());
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());

        android.widget.Toolbar bar = activity.getAppBar().decorToolbar.toolbar;
        assertEquals("  SpeedOverlay", bar.getTitle().toString());
        assertNotNull(bar.getLogo());
        RadioGroup modes = activity.findViewById(R.id.modeGroup);
        assertEquals(2, modes.getChildCount());
        assertEquals("Android GPS Location API", ((RadioButton) modes.getChildAt(0)).getText().toString());
        assertFalse(((RadioButton) modes.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) modes.getChildAt(1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.b_kmh)).isChecked());
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(45, ((SeekBar) activity.findViewById(R.id.t_seekBar)).getProgress());
        assertTrue(checked(activity, R.id.o_showNot) && checked(activity, R.id.o_notType));
        assertFalse(checked(activity, R.id.o_accuracy) || checked(activity, R.id.o_customTemplate));
        assertEquals(View.GONE, activity.templateInput.getVisibility());
        assertTrue(activity.accuracyBox.isEnabled() && activity.tapActionsBox.isEnabled());
    }
}
