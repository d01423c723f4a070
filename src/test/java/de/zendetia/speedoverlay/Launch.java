/*
 * Plays one first use of the app from start to stop. It installs Play Services, launches
 * MainActivity from the launcher and presses Start. It then accepts the disclosure, the permission
 * requests and the overlay settings, and starts OverlayService from the intent the activity sent.
 * Next it feeds the fixes and NMEA lines from the file, with the gaps between fixes taken from
 * their times, and saves both screens as PNG. Last, it presses Stop. Each step prints what the
 * screen or the overlay shows.
 */
package de.zendetia.speedoverlay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The app's start on Robolectric (README): does the device's and the user's part around the app
 * and prints what the user sees. The plain test run skips it, as its name is not a test's.
 * -Dfixes names the file of GPS fixes and NMEA sentences to feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper clock forward by millis and runs every task due by then; 0 runs only
     * what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user accepts the permission request that the app just made. */
    private void grantRequested(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Permission asked: " + String.join(", ", request.requestedPermissions));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void save(View view, String name) throws Exception {
        // A view that was never laid out has width 0, and a bitmap cannot be made at that size, so
        // it is measured at its natural size first.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the output folder if it is missing; the PNG then goes into it.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name);
    }

    @Test
    public void start() throws Exception {
        // the device: Google Play Services installed, location switched on (as it is by default)
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The highest possible version code, so the installed Play Services is no older than any
        // version the app asks for.
        playServices.setLongVersionCode(Integer.MAX_VALUE);
        shadowOf(app.getPackageManager()).installPackage(playServices);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        ShadowLocationManager device = shadowOf(locationManager);
        System.out.println("Location on: " + locationManager.isLocationEnabled());

        // the launcher icon
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets tasks posted during start-up run before the status text is read.
        idle(100);
        System.out.println("Screen: " + activity.serviceStatusView.getText());

        System.out.println("Press Start");
        activity.startButton.performClick();
        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(disclosure).getMessage());
        disclosure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click on the dialog's positive button posted, which ends in the first
        // permission request.
        idle(0);
        grantRequested(activity);
        // After the first permission the app opens the overlay settings for a result.
        ShadowActivity.IntentForResult overlaySettings = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("Settings opened: " + overlaySettings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The user returns from the settings with overlays allowed, and the app goes on to its
        // next permission request.
        activity.onActivityResult(overlaySettings.requestCode, Activity.RESULT_OK, null);
        grantRequested(activity);

        // Robolectric does not run a started service, so the service is built from the intent the
        // activity sent, with start id 1.
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        OverlayService service = Robolectric.buildService(OverlayService.class, serviceIntent).create()
                .startCommand(0, 1).get();
        // A second, so the tasks that repeat each second run at least once before the texts are
        // read.
        idle(1000);
        System.out.println("Screen: " + activity.serviceStatusView.getText());
        System.out.println("Overlay: " + service.overlayView.getText());

        // Stays -1 until the first fix, so that fix is fed without waiting.
        long start = -1;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes", "stubs/sample-fixes.txt")))) {
            // A line starting with "$" is an NMEA sentence and is passed on as it is.
            if (line.startsWith("$")) {
                device.simulateNmeaMessage(line, System.currentTimeMillis());
            } else if (line.startsWith("fix ")) {
                // A fix line holds the time in seconds, latitude, longitude, altitude, speed and
                // accuracy.
                String[] f = line.trim().split("\\s+");
                long at = (long) (Double.parseDouble(f[1]) * 1000);
                // Waits out the gap to the previous fix: a fix at 2.5 s after one at 1.0 s idles
                // 1500 ms.
                idle(start < 0 ? 0 : at - start);
                start = at;
                // the fused provider where the device has one, else gps
                Location fix = new Location(locationManager.getAllProviders().contains("fused") ? "fused" : "gps");
                fix.setLatitude(Double.parseDouble(f[2]));
                fix.setLongitude(Double.parseDouble(f[3]));
                fix.setAltitude(Double.parseDouble(f[4]));
                fix.setSpeed(Float.parseFloat(f[5]));
                fix.setAccuracy(Float.parseFloat(f[6]));
                // The fix is stamped with the current wall and elapsed times, so it counts as
                // fresh when its age is checked.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                device.simulateLocation(fix);
                // Runs the delivery of the fix before the overlay text is printed.
                idle(0);
                System.out.println("Fix " + line.substring(4) + " -> Overlay: " + service.overlayView.getText());
            }
        }
        save(activity.getWindow().getDecorView(), "settings.png");
        save(service.overlayView, "overlay.png");

        System.out.println("Press Stop");
        activity.stopButton.performClick();
        // The Stop button only sends an intent, which is handed to the running service by hand
        // with start id 2.
        service.onStartCommand(shadowOf(activity).getNextStartedService(), 0, 2);
        // A second for the screen's status to refresh after the service stopped.
        idle(1000);
        System.out.println("Screen: " + activity.serviceStatusView.getText());
    }
}
