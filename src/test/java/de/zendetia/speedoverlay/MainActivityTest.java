/*
 * Robolectric tests of MainActivity's settings screen in the preferences file "preferences". They
 * check the defaults stored on first open and the migration of an old version's values. They also
 * check how each control writes its key, which options enable, hide or refill other views, and the
 * warning, help and unit dialogs. The last tests cover the settings links and when the screen
 * starts OverlayService or sends it "UPDATE". A test mostly clicks a view or calls its listener,
 * then reads the stored value or the view back.
 */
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

import org.junit.Before;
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
 * The settings screen's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The id names of the check boxes; each box also stores its state under this name.
     */
    private static final String[] BOXES = {"o_showNot", "o_movable", "o_unitName", "o_accuracy", "o_coordinates",
            "o_height", "o_integer", "o_inverted", "o_start_min", "o_keep_screen_on", "o_notType", "o_customTemplate",
            "o_tapActions"};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * OverlayService.running is static, so a test that sets it would leak into the next one; each
     * test starts with it false.
     */
    @Before
    public void stopped() {
        OverlayService.running = false;
    }

    private SharedPreferences prefs() {
        // The same file the activity writes, as the default and migration checks show; mode 0 is
        // MODE_PRIVATE.
        return app.getSharedPreferences("preferences", 0);
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 100 ms of tasks posted on the main looper during set-up before a test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static AlertDialog latestDialog() {
        // The most recently created dialog; the cast holds because the screen's dialogs here are
        // AlertDialogs.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstOpenStoresTheDefaultsAndShowsThem() {
        MainActivity activity = open();
        SharedPreferences prefs = prefs();
        // First open stores the defaults: u_mode 1 (km/h), text size 70, transparency 45, the
        // FUSED group and versionCode 31.
        assertEquals(1, prefs.getInt("u_mode", -1));
        assertEquals(70, prefs.getInt("s_seek", -1));
        assertEquals(45, prefs.getInt("t_seek", -1));
        assertEquals("FUSED", prefs.getString("a_group", null));
        assertEquals(31, prefs.getInt("versionCode", 0));
        assertEquals(activity.getString(R.string.default_template), prefs.getString("s_customTemplate", null));
        assertEquals("Service is stopped!", activity.serviceStatusView.getText().toString());
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());

        // The title carries two leading spaces, and a logo is shown next to it.
        android.widget.Toolbar bar = activity.getAppBar().decorToolbar.toolbar;
        assertEquals("  SpeedOverlay", bar.getTitle().toString());
        assertNotNull(bar.getLogo());
        RadioGroup modes = activity.findViewById(R.id.modeGroup);
        // Only two modes are offered: the Android API first and fused second, which the default
        // FUSED checks.
        assertEquals(2, modes.getChildCount());
        assertEquals("Android GPS Location API", ((RadioButton) modes.getChildAt(0)).getText().toString());
        assertFalse(((RadioButton) modes.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) modes.getChildAt(1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.b_kmh)).isChecked());
        // The size bar shows the stored size minus ten: 70 is shown as 60.
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(45, ((SeekBar) activity.findViewById(R.id.t_seekBar)).getProgress());
        assertTrue(checked(activity, R.id.o_showNot) && checked(activity, R.id.o_notType));
        assertFalse(checked(activity, R.id.o_accuracy) || checked(activity, R.id.o_customTemplate));
        // With the custom template off, the template input is hidden and the accuracy and tap
        // action boxes are enabled.
        assertEquals(View.GONE, activity.templateInput.getVisibility());
        assertTrue(activity.accuracyBox.isEnabled() && activity.tapActionsBox.isEnabled());
    }

    @Test
    public void storedSettingsOfAnOldVersionAreMigratedAndShown() {
        // Settings as an older version stored them, with versionCode 20 and underscore tag names.
        prefs().edit().putInt("u_mode", 3).putInt("versionCode", 20).putString("a_group", "ANDROID")
                .putBoolean("o_customTemplate", true).putBoolean("o_movable", false).putInt("s_seek", 100)
                .putString("s_customTemplate", "((latitude_sec)) ((longitude_sec)) ((latitude_min)) ((longitude_min))")
                .commit();
        MainActivity activity = open();
        // Opening rewrites each underscore tag to its hyphen form, latitude_sec to latitude-sec,
        // and raises versionCode to 31.
        assertEquals("((latitude-sec)) ((longitude-sec)) ((latitude-min)) ((longitude-min))",
                activity.templateInput.getText().toString());
        assertEquals(31, prefs().getInt("versionCode", 0));
        RadioGroup modes = activity.findViewById(R.id.modeGroup);
        assertTrue(((RadioButton) modes.getChildAt(0)).isChecked());
        assertFalse(((RadioButton) modes.getChildAt(1)).isChecked());
        // u_mode 3 checks the mph button.
        assertTrue(((RadioButton) activity.findViewById(R.id.d_mph)).isChecked());
        // A stored size of 100 is shown as 90.
        assertEquals(90, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(View.VISIBLE, activity.templateInput.getVisibility());
        assertEquals(View.VISIBLE, activity.templateHelpView.getVisibility());
        // While the custom template is on, the accuracy, coordinates and height boxes are
        // disabled.
        assertFalse(activity.accuracyBox.isEnabled() || activity.coordinatesBox.isEnabled() || activity.heightBox.isEnabled());
        // Tap actions are only enabled while o_movable is checked; here it was stored false.
        assertFalse(activity.tapActionsBox.isEnabled());
    }

    @Test
    public void eachCheckBoxStoresItsValueUnderItsIdName() {
        MainActivity activity = open();
        for (String name : BOXES) {
            // Looks up each box by its id name.
            CheckBox box = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            box.performClick();
            // The default passed is the opposite of the box's state, so a key that was never
            // written fails the check.
            assertEquals(name, box.isChecked(), prefs().getBoolean(name, !box.isChecked()));
        }
    }

    @Test
    public void optionsThatChangeTheScreen() {
        MainActivity activity = open();
        activity.findViewById(R.id.o_inverted).performClick();
        // Checking inverted writes a white background colour and shows it in the input.
        assertEquals("#ffffff", prefs().getString("s_backgroundColor", null));
        assertEquals("#ffffff", activity.backgroundColorInput.getText().toString());
        activity.findViewById(R.id.o_inverted).performClick();
        // Unchecking puts black back in the input.
        assertEquals("#000000", activity.backgroundColorInput.getText().toString());

        activity.findViewById(R.id.o_customTemplate).performClick();
        assertEquals(View.VISIBLE, activity.templateInput.getVisibility());
        // Turning the custom template on disables the three boxes; turning it off hides the help
        // and enables them again.
        assertFalse(activity.accuracyBox.isEnabled() || activity.coordinatesBox.isEnabled() || activity.heightBox.isEnabled());
        activity.findViewById(R.id.o_customTemplate).performClick();
        assertEquals(View.GONE, activity.templateHelpView.getVisibility());
        assertTrue(activity.accuracyBox.isEnabled() && activity.coordinatesBox.isEnabled() && activity.heightBox.isEnabled());

        activity.findViewById(R.id.o_movable).performClick();
        assertFalse(activity.tapActionsBox.isEnabled());
        activity.findViewById(R.id.o_movable).performClick();
        assertTrue(activity.tapActionsBox.isEnabled());
    }

    @Test
    public void unitButtonsStoreTheModeOnlyWhenChecked() {
        MainActivity activity = open();
        int[] ids = {R.id.a_normal, R.id.b_kmh, R.id.c_knots, R.id.d_mph};
        // Going from 3 down to 0 changes the stored mode with every click: index 3 is mph, 0 is
        // m/s.
        for (int mode = 3; mode >= 0; mode--) {
            activity.findViewById(ids[mode]).performClick();
            assertEquals(mode, prefs().getInt("u_mode", -1));
        }
        // d_mph is no longer checked after a_normal was clicked, so the call leaves the stored
        // mode at 0.
        activity.onUnitClick(activity.findViewById(R.id.d_mph));
        assertEquals(0, prefs().getInt("u_mode", -1));
    }

    @Test
    public void locationApiButtonsStoreTheirGroup() {
        RadioGroup modes = open().findViewById(R.id.modeGroup);
        modes.getChildAt(0).performClick();
        // The first mode button stores "ANDROID", the second "FUSED".
        assertEquals("ANDROID", prefs().getString("a_group", null));
        modes.getChildAt(1).performClick();
        assertEquals("FUSED", prefs().getString("a_group", null));
    }

    @Test
    public void textSizeSliderStoresProgressPlusTenAndFollowsTheStoredSize() {
        SeekBar size = open().findViewById(R.id.seekBar);
        // Progress 50 is stored as 60, progress plus ten.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 50, true);
        assertEquals(60, prefs().getInt("s_seek", -1));
        // preferences hold their listeners weakly
        System.gc();
        prefs().edit().putInt("s_seek", 120).commit();
        // A stored size of 120 moves the slider to 110.
        assertEquals(110, size.getProgress());
        assertEquals(120, prefs().getInt("s_seek", -1));
    }

    @Test
    public void transparencySliderWarnsOnceWhenReleasedLow() {
        MainActivity activity = open();
        SeekBar transparency = activity.findViewById(R.id.t_seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(transparency).getOnSeekBarChangeListener();
        transparency.setProgress(8);
        // Transparency is stored as the bar's progress, with no offset: 8 is stored as 8.
        assertEquals(8, prefs().getInt("t_seek", -1));
        // Released at 8 after coming down from 45, the bar shows the "Low visibility!" warning.
        listener.onStopTrackingTouch(transparency);
        AlertDialog warning = latestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Low visibility!", shadowOf(warning).getTitle().toString());
        // not over the one shown
        transparency.setProgress(50);
        transparency.setProgress(5);
        listener.onStopTrackingTouch(transparency);
        // The same dialog is still the latest, so no second warning was made.
        assertSame(warning, latestDialog());
        // no crossing from above 10: no warning
        warning.dismiss();
        transparency.setProgress(3);
        listener.onStopTrackingTouch(transparency);
        assertSame(warning, latestDialog());
        // dragged back up before the release: no warning
        transparency.setProgress(40);
        transparency.setProgress(2);
        transparency.setProgress(30);
        listener.onStopTrackingTouch(transparency);
        assertSame(warning, latestDialog());
    }

    @Test
    public void templateAndColourInputsAndTheirHelp() {
        MainActivity activity = open();
        activity.templateInput.setText("((speed))");
        // The template and colour inputs store their text on every change.
        assertEquals("((speed))", prefs().getString("s_customTemplate", null));
        activity.backgroundColorInput.setText("#123456");
        assertEquals("#123456", prefs().getString("s_backgroundColor", null));

        // With the cursor at the start, the time tag is inserted before the existing text.
        activity.templateInput.setSelection(0);
        Spanned help = (Spanned) activity.templateHelpView.getText();
        for (ActionSpan span : help.getSpans(0, help.length(), ActionSpan.class)) {
            // Clicks only the help span whose target is the time tag.
            if (span.target == TemplateTag.time) span.onClick(activity.templateHelpView);
        }
        assertEquals("((time))((speed))", activity.templateInput.getText().toString());

        // The first link in the help opens the list of units, grouped by category.
        help.getSpans(0, help.length(), LinkSpan.class)[0].onClick(activity.templateHelpView);
        AlertDialog units = latestDialog();
        String message = shadowOf(units).getMessage().toString();
        assertTrue(message, message.contains("Speed:\nm_s: meters per second\nkm_h: kilometers per hour"));
        assertTrue(message, message.contains("Coordinates:\ndeg: Decimal Degrees"));
        units.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the neutral button posted, which closes the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(units.isShowing());

        for (ActionSpan span : help.getSpans(0, help.length(), ActionSpan.class)) {
            // The help span of kind 0 opens a dialog asking R.string.reset_settings_question.
            if (span.kind == 0) span.onClick(activity.templateHelpView);
        }
        AlertDialog fields = latestDialog();
        assertEquals(activity.getString(R.string.reset_settings_question), shadowOf(fields).getMessage().toString());
        fields.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fields.isShowing());
    }

    @Test
    public void settingsLinksOpenTheirScreens() {
        // With POST_NOTIFICATIONS_REQUESTS stored as 1, the notification warning is visible on
        // opening.
        prefs().edit().putInt("POST_NOTIFICATIONS_REQUESTS", 1).commit();
        MainActivity activity = open();
        Spanned disclosure = (Spanned) ((TextView) activity.findViewById(R.id.disclosureTextView)).getText();
        LinkSpan[] links = disclosure.getSpans(0, disclosure.length(), LinkSpan.class);
        assertEquals("energy/battery settings", disclosure.subSequence(disclosure.getSpanStart(links[0]), disclosure.getSpanEnd(links[0])).toString());
        assertEquals("background usage settings", disclosure.subSequence(disclosure.getSpanStart(links[1]), disclosure.getSpanEnd(links[1])).toString());
        // The link spans do not use the view they are given, so null is enough.
        links[0].onClick(null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        // The app details screen is opened for this package through a package: URI.
        assertEquals("package:de.zendetia.speedoverlay", details.getDataString());
        links[1].onClick(null);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        TextView warningView = activity.findViewById(R.id.warningTextView);
        assertEquals(View.VISIBLE, warningView.getVisibility());
        Spanned warning = (Spanned) warningView.getText();
        LinkSpan link = warning.getSpans(0, warning.length(), LinkSpan.class)[0];
        assertEquals("allow notifications", warning.subSequence(warning.getSpanStart(link), warning.getSpanEnd(link)).toString());
        link.onClick(null);
        Intent notifications = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notifications.getAction());
        // The notification settings get the package through the APP_PACKAGE extra.
        assertEquals("de.zendetia.speedoverlay", notifications.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void startMinimisedStartsTheOverlayWhenEverythingIsAllowed() {
        // Location and notification permissions are granted and overlays are allowed, so nothing
        // is left to ask.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        prefs().edit().putInt("u_mode", 1).putString("a_group", "ANDROID").putBoolean("o_start_min", true).commit();
        Intent started = shadowOf(open()).getNextStartedService();
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
        // With o_start_min set, opening starts OverlayService with a plain intent that has no
        // action.
        assertNull(started.getAction());
    }

    @Test
    public void changesReachOnlyARunningService() {
        MainActivity activity = open();
        activity.findViewById(R.id.o_height).performClick();
        // While the service is not running, a changed setting starts no service.
        assertNull(shadowOf(activity).getNextStartedService());
        OverlayService.running = true;
        activity.findViewById(R.id.o_height).performClick();
        // Once it runs, each change sends an "UPDATE" intent, a checkbox click as well as a
        // template edit.
        assertEquals("UPDATE", shadowOf(activity).getNextStartedService().getAction());
        activity.templateInput.setText("((bearing))");
        assertEquals("UPDATE", shadowOf(activity).getNextStartedService().getAction());
    }
}
