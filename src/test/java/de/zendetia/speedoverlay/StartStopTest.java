/*
 * Robolectric tests of MainActivity's start and stop flow: the start button walks through the
 * location disclosure, precise location, overlay right, notification permission and, for the fused
 * API, Play Services and location settings, and only then asks for OverlayService with a
 * null-action intent. Robolectric records that request, so runRequestedService builds the service
 * from the recorded intent to play the rest of the flow. Stop sends EXIT, and the running status
 * shown follows OverlayService.running while the screen is resumed. Action intents from other apps
 * are mapped to start or EXIT intents, or open the full screen when a permission or setting is
 * missing.
 */
package de.zendetia.speedoverlay;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starting and stopping the overlay from the screen and from other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStopTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void stopped() {
        // OverlayService.running is static and can carry over between tests, so each test starts
        // from the stopped state.
        OverlayService.running = false;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Allows everything, with the given location API. */
    private void allow(String group) {
        // Grants both permissions and the overlay right so the start flow can reach the service;
        // tests withdraw single parts afterwards.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        prefs().edit().putInt("u_mode", 1).putString("a_group", group).commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("preferences", 0);
    }

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, so the buttons and the
        // status view exist.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the service that the screen asked for. */
    private ServiceController<OverlayService> runRequestedService(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(OverlayService.class.getName(), intent.getComponent().getClassName());
        // A null action is the plain start, the same intent the service tests use as their start
        // command.
        assertNull(intent.getAction());
        return Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startShowsTheDisclosureThenAsksForPreciseLocation() {
        MainActivity activity = open();
        activity.startButton.performClick();
        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        // The disclosure dialog shows the text of the string resource with this id.
        assertEquals(activity.getString(0x7f0d0043), shadowOf(disclosure).getMessage().toString());
        assertEquals("Accept", disclosure.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Declining closes the dialog without requesting any permission; a later start shows the
        // disclosure again.
        disclosure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(disclosure.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.startButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Accepting stores the flag and requests only fine location with request code 1; a denial
        // ends in a toast and no service start.
        assertTrue(prefs().getBoolean("PROMINENT_LOCATION_DISCLOSURE_ACCEPTED", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow precise location access, to use the app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void startOpensTheOverlaySettingsAndGoesOnOnceAllowed() {
        allow("ANDROID");
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        activity.startButton.performClick();
        assertEquals("Please allow SpeedOverlay to show overlays", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:de.zendetia.speedoverlay", settings.intent.getDataString());
        // Request code 10 marks the return from the overlay settings; the result code is not what
        // decides, since the same RESULT_CANCELED goes on to start the service once
        // canDrawOverlays is true.
        assertEquals(10, settings.requestCode);
        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        assertEquals("Please allow SpeedOverlay to show an overlay to use the app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        runRequestedService(activity);
    }

    @Test
    public void notificationPermissionIsAskedAtMostTwice() {
        allow("ANDROID");
        // Only the notification permission is withheld, so every other check passes and the start
        // reaches the notification request.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        MainActivity activity = open();
        View warning = activity.findViewById(R.id.warningTextView);
        assertEquals(View.GONE, warning.getVisibility());
        for (int requests = 1; requests <= 2; requests++) {
            activity.startButton.performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(2, request.requestCode);
            // Each request increments POST_NOTIFICATIONS_REQUESTS, and each denial shows the
            // warning and starts nothing.
            assertEquals(requests, prefs().getInt("POST_NOTIFICATIONS_REQUESTS", 0));
            activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(View.VISIBLE, warning.getVisibility());
            assertNull(shadowOf(activity).getNextStartedService());
        }
        // After two requests the third start skips asking, leaves the counter at 2 and starts the
        // service without the permission.
        activity.startButton.performClick();
        assertEquals(2, prefs().getInt("POST_NOTIFICATIONS_REQUESTS", 0));
        runRequestedService(activity);
    }

    @Test
    public void fusedApiNeedsPlayServicesAndLocationOn() {
        allow("FUSED");
        MainActivity activity = open();
        activity.startButton.performClick();
        // Without a Play Services package the fused API is refused with a dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Google Play Services not found!"));
        assertNull(shadowOf(activity).getNextStartedService());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The highest version code lets the installed package pass a version check; location is
        // then switched off so the next check fails.
        playServices.setLongVersionCode(Integer.MAX_VALUE);
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        activity.startButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Request code 12 marks the return from the location settings; coming back with location
        // still off ends in a toast.
        assertEquals(12, settings.requestCode);
        activity.onActivityResult(12, Activity.RESULT_CANCELED, null);
        assertEquals("Activate Google location Services or switch to the Android GPS Location API",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRunsTheServiceAndTheStatusFollowsIt() {
        allow("ANDROID");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.startButton.performClick();
        runRequestedService(activity);
        // One second of looper time lets the screen refresh its status from
        // OverlayService.running.
        idle(1000);
        Spanned status = (Spanned) activity.serviceStatusView.getText();
        assertEquals("Service is running!", status.toString());
        assertEquals(Color.parseColor("#54bd17"),
                status.getSpans(0, status.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertFalse(activity.startButton.isEnabled());
        assertTrue(activity.stopButton.isEnabled());
        // paused, the screen stops following the service
        controller.pause();
        // While paused the screen keeps its last status, so clearing the flag and waiting two
        // seconds leave the text unchanged.
        OverlayService.running = false;
        idle(2000);
        assertEquals("Service is running!", activity.serviceStatusView.getText().toString());
    }

    @Test
    public void stopEndsTheService() {
        allow("ANDROID");
        MainActivity activity = open();
        activity.startButton.performClick();
        ServiceController<OverlayService> service = runRequestedService(activity);
        idle(1000);
        activity.stopButton.performClick();
        Intent exit = shadowOf(activity).getNextStartedService();
        assertEquals("EXIT", exit.getAction());
        // Start id 2 follows the 1 used for the first start command of this service.
        service.withIntent(exit).startCommand(0, 2);
        assertFalse(OverlayService.running);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // After the service stops, a second lets the screen show the stopped status and switch
        // which button is enabled.
        idle(1000);
        Spanned status = (Spanned) activity.serviceStatusView.getText();
        assertEquals("Service is stopped!", status.toString());
        assertEquals(Color.parseColor("#bf360c"),
                status.getSpans(0, status.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());
    }

    /** The service intent that an action from another app leads to, or "none". */
    private String actionFromAnotherApp(String action) {
        // Only create runs; with all permissions granted the activity handles the action and
        // finishes without setting its layout, so main_button is absent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent("de.zendetia.speedoverlay." + action))
                .create().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.main_button));
        Intent started = shadowOf(activity).getNextStartedService();
        // String.valueOf turns a null action into "null", telling a plain start apart from "none",
        // when nothing was started.
        return started == null ? "none" : String.valueOf(started.getAction());
    }

    @Test
    public void actionsFromOtherAppsStartStopOrToggleTheService() {
        allow("ANDROID");
        // While stopped, START and TOGGLE send the plain start and STOP sends nothing; while
        // running, STOP and TOGGLE send EXIT.
        assertEquals("null", actionFromAnotherApp("START"));
        assertEquals("null", actionFromAnotherApp("TOGGLE"));
        assertEquals("none", actionFromAnotherApp("STOP"));
        OverlayService.running = true;
        assertEquals("EXIT", actionFromAnotherApp("STOP"));
        assertEquals("EXIT", actionFromAnotherApp("TOGGLE"));
    }

    @Test
    public void actionFromAnotherAppOpensTheScreenWhenSomethingIsMissing() {
        // Nothing is granted here, so the START action keeps the activity open with its layout and
        // shows the disclosure instead of starting the service.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent("de.zendetia.speedoverlay.START"))
                .setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.main_button));
        assertEquals(activity.getString(0x7f0d0043),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
