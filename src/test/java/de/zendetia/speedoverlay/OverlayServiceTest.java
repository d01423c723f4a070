/*
 * Robolectric tests that drive OverlayService by start intents, shared preferences, simulated
 * location updates, NMEA sentences, touch events and screen broadcasts, then check the overlay
 * text, its spans and styling, the window manager's views, the notification and the count of gps
 * listeners. The helpers send, set, fix, nmea, click and touch each idle the main looper
 * afterwards, so posted work has run before any assertion. The test methods share one service per
 * test through the controller and svc fields; send must run first, because the location helpers
 * and text read svc.
 */
package de.zendetia.speedoverlay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    /**
     * Time stamp put on every simulated location and NMEA sentence, so date and time tags render
     * the same value in each test.
     */
    static final long TIME = 1700000000000L;
    /**
     * GNS sentence reporting 14 satellites and an altitude of 536.1; the tests reuse it where the
     * sentence should override GGA values or be ignored while the service is hidden.
     */
    static final String GNS = "$GNGNS,170929.00,4830.75,N,01115.00,E,AAN,14,0.63,536.1,47.0,,,V*1F";
    Application app;
    SharedPreferences prefs;
    /**
     * Null until the first send; later sends reuse it, so one service instance keeps its state
     * across the intents of a test.
     */
    ServiceController<OverlayService> controller;
    OverlayService svc;

    @Before
    public void setUp() {
        // Fine location and the overlay right are granted here, so the service passes its start
        // checks unless a test withdraws one of them.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        prefs = app.getSharedPreferences("preferences", 0);
        // "ANDROID" selects the platform LocationManager, which is the manager whose gps listeners
        // gpsListeners counts and whose shadow simulates locations and NMEA messages.
        prefs.edit().putString("a_group", "ANDROID").commit();
    }

    /** Sends the intent with this action (null: the plain start intent) to the service. */
    private void send(String action) {
        Intent intent = new Intent(app, OverlayService.class).setAction(action);
        // The first call builds and creates the service with the intent; a later call only
        // delivers a new start command to the same instance.
        if (controller == null) {
            controller = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
            svc = controller.get();
        } else {
            controller.withIntent(intent).startCommand(0, 1);
        }
        // Runs whatever the start command posted to the main looper, such as the first overlay
        // update.
        shadowOf(getMainLooper()).idle();
    }

    private void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only Boolean, Integer and String values are written; any other type fails the String
        // cast.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    /** One second later, a gps fix; returns the overlay text. */
    private String fix(float speed, double altitude) {
        // Advances the looper clock by one second before the update, so the delta tags see a one
        // second interval: 10 then 12 m/s give an acceleration of 2.0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location("gps");
        location.setLatitude(48.5125);
        location.setLongitude(-11.25);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setAccuracy(4);
        location.setTime(TIME);
        // Elapsed realtime comes from the looper-driven clock, so it grows by one second between
        // consecutive calls.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(svc.locationManager).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
        return text();
    }

    private void nmea(String sentence) {
        shadowOf(svc.locationManager).simulateNmeaMessage(sentence, TIME);
        shadowOf(getMainLooper()).idle();
    }

    private String text() {
        return svc.overlayView.getText().toString();
    }

    /** Clicks a button of the notification layout and sends the service the intent it starts; returns the label before. */
    private String click(int id) {
        // Inflates the notification's RemoteViews into a throwaway parent so its button can be
        // found and clicked like a real view.
        TextView button = svc.notification.contentView.apply(app, new FrameLayout(app)).findViewById(id);
        String label = button.getText().toString();
        button.performClick();
        // Robolectric records the service intent behind the button's pending intent instead of
        // delivering it, so its action is forwarded to the running service by hand.
        send(shadowOf(app).getNextStartedService().getAction());
        return label;
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(svc.windowManager)).getViews();
    }

    private int gpsListeners() {
        return shadowOf(svc.locationManager).getLocationUpdateListeners("gps").size();
    }

    private void touch(int action, float... xy) {
        // The varargs hold x,y pairs, one per pointer; pointer ids are 0, 1, … in that order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both 0, so only the action and the coordinates vary between
        // events; a long press therefore cannot come from event times.
        svc.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startPostsNotificationAddsOverlayAndStartsGps() {
        set("o_notType", true);
        // Null action is the plain start; with o_notType set, the notification is expected to
        // carry Hide and Stop actions whose intents use the TOGGLE and EXIT actions.
        send(null);
        assertTrue(OverlayService.running);
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals(1, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals("SpeedOverlay", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to open the settings", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_notification, n.getSmallIcon().getResId());
        assertEquals("Hide", n.actions[0].title.toString());
        assertEquals("Stop", n.actions[1].title.toString());
        assertEquals("TOGGLE", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("EXIT", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(List.of(svc.overlayView), views());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) svc.overlayView.getLayoutParams();
        // 350 is the position used when posX and posY have not been stored yet.
        assertEquals(350, params.x);
        assertEquals(350, params.y);
        assertEquals("Starting…", text());
        assertEquals(1, gpsListeners());
    }

    @Test
    public void startIsRefusedWithoutOverlayRightOrGps() {
        // First attempt without the overlay right, then a second one with a fresh service after
        // removing the gps provider; a null overlayView shows the second start never created the
        // view.
        ShadowSettings.setCanDrawOverlays(false);
        send(null);
        assertEquals("Please allow the app to create overlays!\n(Open the app to allow this)", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertTrue(views().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        // Clearing the controller makes the next send build a new service instead of reusing the
        // stopped one.
        controller = null;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).removeProvider("gps");
        send(null);
        assertEquals("No GPS/Glonass/Beidou/Gallileo receiver found!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertNull(svc.overlayView);
    }

    @Test
    public void builtInTemplateShowsSpeedAndItsOptions() {
        send(null);
        // 10 m/s shown in the default unit gives 10 × 3.6 = 36.0.
        assertEquals("36.0", fix(10, 100));
        set("u_mode", 3);
        set("o_unitName", true);
        set("o_integer", true);
        set("o_accuracy", true);
        set("o_height", true);
        set("o_coordinates", true);
        send("UPDATE");
        // With u_mode 3 the speed reads in mph: 10 m/s ≈ 22.37 mph, cut to 22 by o_integer; the
        // accuracy of 4 m becomes 13.1 ft. The height shows a dash and coordinates print longitude
        // before latitude.
        assertEquals("22\u202fmph ±13.1\u202ff\n↥  - \n-11.25000° / 48.51250°", text());
        Spanned s = (Spanned) svc.overlayView.getText();
        // The number keeps size 1 while the unit name after the narrow no-break space is drawn at
        // 0.6.
        assertEquals(1f, s.getSpans(0, 1, RelativeSizeSpan.class)[0].getSizeChange(), 0);
        assertEquals(0.6f, s.getSpans(4, 5, RelativeSizeSpan.class)[0].getSizeChange(), 0);
    }

    @Test
    public void customTemplateShowsTagsUnitsStylesAndDeltas() {
        set("o_customTemplate", true);
        set("s_customTemplate", "((speed-knots)) ((#ff0000))((1.5))((latitude-sec)) ((longitude-min)) ((accel_horiz)) ((speed_vert-m_s)) ((refresh_interval-s)) ((date)) ((time))");
        send(null);
        Date date = new Date(TIME);
        String when = android.text.format.DateFormat.getDateFormat(app).format(date) + " " + android.text.format.DateFormat.getTimeFormat(app).format(date);
        // First update: 10 m/s ≈ 19.4 knots, latitude 48.5125 is 48° 30.75' = 48° 30' 45.0'',
        // longitude -11.25 is -11° 15.000'; the three delta tags show a dash because no earlier
        // update exists.
        assertEquals("19.4 48° 30' 45.0'' -11° 15.000'  -   -   -  " + when, fix(10, 100));
        // Second update one second later: 12 m/s ≈ 23.3 knots, acceleration (12 − 10) / 1 s = 2.0,
        // vertical speed (101 − 100) / 1 s = 1.0 m/s, interval 1.0 s.
        assertEquals("23.3 48° 30' 45.0'' -11° 15.000' 2.0 1.0 1.0 " + when, fix(12, 101));
        Spanned s = (Spanned) svc.overlayView.getText();
        // Text before the color tag keeps the default white; from index 5 on the color and size
        // tags apply, so index 6 is red at 1.5 size.
        assertEquals(0xffffffff, s.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(0xffff0000, s.getSpans(6, 7, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1.5f, s.getSpans(6, 7, RelativeSizeSpan.class)[0].getSizeChange(), 0);
    }

    @Test
    public void customTemplateErrorsShowTheirLabels() {
        set("o_customTemplate", true);
        send(null);
        // One location update first, so the overlay shows template output rather than a startup
        // text before the error cases are checked.
        fix(10, 100);
        String[][] cases = {
            {" ", "Empty template!"},
            {"a ((speed", "Tag not closed::\n\"((speed\""},
            {"a)) ((speed))", "Tag close before open::\n\")) ((speed))\""},
            {"((#12345))", "Invalid color:\n#12345\nUse format ((#rrggbb))"},
            {"((20))", "Size must be between\n0.1 and 10 for tag:\n\"((20))\""},
            {"((speed-kmh-x))", "Use only one unit suffix:\n\"speed-kmh-x\""},
            {"((date-s))", "No unit suffixes supported for:\n\"date-s\""},
            {"((speed-m))", "Unit of type Speed expected \nfor tag \"speed-m\"\n\nPossible units are:\nm_s, km_h, mph, fts, knots"},
            {"((foo))", "Invalid Tag content:\n\"foo\""},
        };
        for (String[] c : cases) {
            set("s_customTemplate", c[0]);
            send("UPDATE");
            // The template is the assertion message, so a failing case names its input.
            assertEquals(c[0], c[1], text());
        }
    }

    @Test
    public void nmeaSentencesGiveSatellitesAndAltitude() {
        set("o_customTemplate", true);
        set("s_customTemplate", "((sat_count)) ((height_alternate))");
        send(null);
        // Two seconds with no location turn the startup text into the waiting text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Waiting for GPS…", text());
        // GGA with quality 0 and 5 satellites: the overlay reports the satellite count with no
        // position yet.
        nmea("$GPGGA,170929.00,4830.75,N,01115.00,E,0,05,0.9,545.4,M,46.9,M,,*47");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No GPS fix\n5 Satellites", text());
        // A GGA with quality 0 gives no values to the template tags, so both show a dash.
        assertEquals(" -   - ", fix(10, 100));
        nmea("$GPGGA,170929.00,4830.75,N,01115.00,E,1,08,0.9,545.4,M,46.9,M,,*47");
        assertEquals("8 545.4", fix(10, 100));
        // After the GNS sentence its 14 satellites and 536.1 altitude replace the GGA values, and
        // the later GGA with 600.0 leaves them unchanged.
        nmea(GNS);
        assertEquals("14 536.1", fix(10, 100));
        nmea("$GPGGA,170929.00,4830.75,N,01115.00,E,1,08,0.9,600.0,M,46.9,M,,*47");
        assertEquals("14 536.1", fix(10, 100));
        // Fifteen quiet seconds bring back the waiting text, and the next update shows dashes, so
        // the stored NMEA values no longer apply.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Waiting for GPS…", text());
        assertEquals(" -   - ", fix(10, 100));
    }

    @Test
    public void toggleHidesAndShowsAndExitStopsEverything() {
        send(null);
        assertEquals("Hide", click(R.id.buttonPlayPause));
        assertTrue(views().isEmpty());
        // Hiding removes the view and the gps listener; the NMEA sentence afterwards leaves
        // satelliteCount at -1 because no NMEA listener hears it.
        assertEquals(0, gpsListeners());
        nmea(GNS);
        assertEquals(-1, svc.satelliteCount);
        assertEquals("Show", click(R.id.buttonPlayPause));
        assertEquals(List.of(svc.overlayView), views());
        assertEquals(1, gpsListeners());
        assertEquals("Stop", click(R.id.buttonClose));
        assertFalse(OverlayService.running);
        assertTrue(views().isEmpty());
        assertEquals(0, gpsListeners());
        nmea(GNS);
        assertEquals(-1, svc.satelliteCount);
        // Exit is checked to unregister the screen receiver, clear the notifications and stop the
        // service.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertEquals(0, shadowOf(svc.notificationManager).size());
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void updateAppliesStoredSettings() {
        send(null);
        // Each row: stored background color, o_inverted, expected background filter color,
        // expected text color. A color without '#' is accepted; an invalid color or an empty one
        // falls back to black, and inverted turns it white; the text color is expected to contrast
        // with the background.
        String[][] cases = {{"ff8800", "false", "ffff8800", "ff000000"}, {"#0000ff", "false", "ff0000ff", "ffffffff"},
            {"zz", "true", "ffffffff", "ff000000"}, {"", "false", "ff000000", "ffffffff"}};
        for (String[] c : cases) {
            set("s_backgroundColor", c[0]);
            set("o_inverted", Boolean.parseBoolean(c[1]));
            send("UPDATE");
            assertEquals(c[0], new PorterDuffColorFilter((int) Long.parseLong(c[2], 16), PorterDuff.Mode.SRC_IN), svc.overlayView.getBackground().getColorFilter());
            assertEquals(c[0], (int) Long.parseLong(c[3], 16), svc.overlayView.getCurrentTextColor());
        }
        set("s_seek", 40);
        set("t_seek", 20);
        set("o_movable", false);
        set("o_keep_screen_on", true);
        set("a_group", "NULL");
        send("UPDATE");
        assertEquals(40f, svc.overlayView.getTextSize(), 0);
        // t_seek of 20 becomes an alpha of 255 × 20 / 100 = 51.
        assertEquals(51, svc.overlayView.getBackground().getAlpha());
        int flags = ((WindowManager.LayoutParams) svc.overlayView.getLayoutParams()).flags;
        // o_movable false adds FLAG_NOT_TOUCHABLE, so the overlay stops taking touches;
        // o_keep_screen_on adds FLAG_KEEP_SCREEN_ON.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags);
        // With a_group "NULL" no gps listener is registered while the overlay stays on screen;
        // switching back to "ANDROID" registers it again.
        assertEquals(0, gpsListeners());
        assertEquals(List.of(svc.overlayView), views());
        set("a_group", "ANDROID");
        send("UPDATE");
        assertEquals(1, gpsListeners());
    }

    @Test
    public void dragMovesAndSecondFingerResizesWithinLimits() {
        send(null);
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 500, 450);
        // A move of (100, 50) from the touch-down shifts the window from (350, 350) to (450, 400);
        // x is updated during the drag, the pair is stored on release.
        assertEquals(450, ((WindowManager.LayoutParams) svc.overlayView.getLayoutParams()).x);
        touch(MotionEvent.ACTION_UP, 500, 450);
        assertEquals(450, prefs.getInt("posX", 0));
        assertEquals(400, prefs.getInt("posY", 0));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Second pointer at index 1 goes down 1000 px away from the first; the later moves change
        // that distance.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 1100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 150, 100);
        // Shrinking the distance from 1000 to 50 ends at the lower text size limit 10, and growing
        // it to 2900 ends at the upper limit 160.
        assertEquals(10f, svc.overlayView.getTextSize(), 0);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 3000, 100);
        assertEquals(160f, svc.overlayView.getTextSize(), 0);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 3000, 100);
        // Lifting the second finger stores the resulting size as s_seek.
        assertEquals(160, prefs.getInt("s_seek", 0));
    }

    @Test
    public void tapHidesForTenSecondsAndLongPressHides() throws InterruptedException {
        set("o_tapActions", true);
        send(null);
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        // A short tap with o_tapActions hides the overlay, and the looper advancing ten seconds
        // brings it back.
        touch(MotionEvent.ACTION_UP, 400, 400);
        assertTrue(views().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(svc.overlayView), views());
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        // Real time passes here while the looper clock stays put; this pause is what turns the
        // touch into a long press.
        Thread.sleep(700);
        touch(MotionEvent.ACTION_UP, 400, 400);
        assertTrue(views().isEmpty());
        // A long press hides the overlay and removes the gps listener, with a toast.
        assertEquals(0, gpsListeners());
        assertEquals("SpeedOverlay hidden!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOffHidesAndScreenOnShowsOnlyWhatWasShown() {
        send(null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertTrue(views().isEmpty());
        assertEquals(0, gpsListeners());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(svc.overlayView), views());
        assertEquals(1, gpsListeners());
        // After a TOGGLE hides the overlay, the screen turning off and on again must keep it
        // hidden.
        send("TOGGLE");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertTrue(views().isEmpty());
    }
}
