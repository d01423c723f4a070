/*
 * Runs a foreground service that keeps a floating text overlay above other apps, showing live
 * location data such as speed, accuracy, altitude and coordinates. onCreate builds the ongoing
 * notification, the window manager, the overlay view and the NMEA listener. It then calls
 * refreshOverlay, which picks the location provider and the window flags, before toggleOverlay
 * adds the view and starts location and NMEA updates. parseNmeaSentence stores satellite count and
 * altitude in time-stamped fields, and buildOverlayText combines them with a Location and the
 * preferences to expand a ((tag)) template into styled text. Notification buttons reach
 * onStartCommand as TOGGLE or EXIT, and onDestroy unregisters everything and removes the view.
 */
package de.zendetia.speedoverlay;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import compat.ForegroundServiceHelper;
import compat.NmeaListenerHelper;
import compat.NotificationActionHelper;
import compat.WindowContextHelper;

import callbacks.LocationUpdateListener;

import tasks.ServiceRunnable;

import util.PreferenceHelper;

import state.StatusHolder;

import enums.EnumStrings;

import listeners.LegacyNmeaListener;
import listeners.NmeaMessageListener;
import listeners.OverlayTouchListener;
import listeners.ScreenReceiver;
import listeners.TemplateTag;

import app.location.AndroidLocationProvider;
import app.location.FusedLocationClient;
import app.location.LocationProviderBase;
import app.location.NullLocationProvider;

import content.ContextCompat;

import support.compat.NotificationAction;
import support.compat.NotificationBuilder;
import support.compat.OverlayNotificationStyle;

import app.units.MeasureUnit;

public class OverlayService extends Service {
    /**
     * Process-wide flag, set true at the start of onCreate and false in onDestroy, so other code
     * in the same process can tell whether the service is alive; it is not persisted anywhere.
     */
    public static boolean running = false;

    public WindowManager windowManager;
    public LocationManager locationManager;
    public LegacyNmeaListener legacyNmeaListener = null;
    public NmeaMessageListener nmeaListener = null;
    public NotificationManager notificationManager;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public RemoteViews remoteViews;
    public Notification notification;

    /**
     * overlayShown records whether the view is meant to be on screen; refreshOverlay reads it to
     * re-add a view that has dropped off. nmeaRegistered keeps the provider and NMEA listener from
     * being started or stopped twice.
     */
    public boolean overlayShown = false;
    public boolean nmeaRegistered = false;

    public Handler handler;
    public ServiceRunnable refreshTask;
    /**
     * elapsedRealtime in ms of the previous refresh, or -1 for none; buildOverlayText measures
     * refresh_interval, acceleration and vertical speed against it, and refreshOverlay resets it
     * to -1 when the provider changes.
     */
    public long lastRefreshTime = -1;

    public TextView overlayView;
    public WindowManager.LayoutParams overlayParams;
    /**
     * Previous fix. refreshOverlay rebuilds the overlay text only once this is non-null, and
     * buildOverlayText differences it against the new location.
     */
    public Location lastLocation = null;

    public StatusHolder statusHolder;

    /**
     * Drag state is seeded in onCreate from the saved overlay position, with the touch start at
     * zero.
     */
    public int initialX;
    public int initialY;
    public int touchStartX;
    public int touchStartY;
    public LocationUpdateListener locationListener;

    /**
     * -10000 is the "no NMEA altitude yet" marker; buildOverlayText compares against exactly this
     * value, so it must stay in sync with the check there.
     */
    public float nmeaAltitude = -10000;
    public long satelliteCount = -1;
    public long lastNmeaAltitudeTime = 0;
    /**
     * elapsedRealtime of the last satellite count; it starts at 0, so buildGpsStatus shows no
     * satellite line until an NMEA sentence has supplied a count.
     */
    public long lastSatelliteCountTime;
    /**
     * Wall-clock time of the last fully parsed GNS sentence; starting at -1 keeps the GGA fallback
     * active from the first sentence.
     */
    public long lastGnsTime = -1;
    public LocationProviderBase locationProvider;

    public DateFormat dateFormat;
    public DateFormat timeFormat;

    public ScreenReceiver screenReceiver;

    /**
     * Euclidean distance, truncated to int by the cast; for example (0,0) to (3,4) gives sqrt(9 +
     * 16) = 5. The service argument takes no part in the result.
     */
    public static int distanceBetween(OverlayService overlayService, int xPos, int yPos, int x, int y) {
        return (int) Math.sqrt(Math.pow(Math.abs(xPos - x), 2.) + Math.pow(Math.abs(yPos - y), 2.));
    }

    /**
     * Shows a two-line "no fix" status only while a satellite count has arrived within the last 2
     * s. For a count of 7 the text is "No GPS fix\n7 Satellites": indices 0..10 are drawn at 0.8
     * size, and the newline plus the count line at 0.5. Otherwise the waiting string is shown at
     * 0.8.
     */
    public static SpannableString buildGpsStatus(OverlayService overlayService) {
        SpannableString out;
        if (SystemClock.elapsedRealtime() - overlayService.lastSatelliteCountTime < 2000) {
            out = new SpannableString("No GPS fix" + "\n" + overlayService.satelliteCount + " Satellites");
            out.setSpan(new RelativeSizeSpan(0.8f), 0, out.toString().indexOf('\n'), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            out.setSpan(new RelativeSizeSpan(0.5f), out.toString().indexOf('\n'), out.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            out = new SpannableString(overlayService.getString(R.string.legend_waiting_gps));
            out.setSpan(new RelativeSizeSpan(0.8f), 0, out.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return out;
    }

    /**
     * Builds the small (0.7 size) message that replaces the overlay content on errors. A non-null
     * suffix is quoted on a new line, so ("Use only one unit suffix", "speed-kmh-x") becomes "Use
     * only one unit suffix:\n\"speed-kmh-x\"".
     */
    public static SpannableString formatLabel(String message, String suffix) {
        if (suffix != null)
            message = message + ":\n\"" + suffix + "\"";
        SpannableString spn = new SpannableString(message);
        spn.setSpan(new RelativeSizeSpan(0.7f), 0, spn.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spn;
    }

    /**
     * Wraps text in the same delimiters the template parser searches for, so hints show the exact
     * syntax: "0.6" becomes "((0.6))".
     */
    public static String wrapTag(String content) {
        return "((" + content + "))";
    }

    /**
     * Returns true, after a toast, for the first missing requirement: fine location, then (on M
     * and later) overlay permission. Location mode being off only opens the settings screen and
     * still returns false, so the caller goes on showing the overlay.
     */
    public final boolean permissionsMissing() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Please grant the location permission!\n(Open the app to allow this)", Toast.LENGTH_LONG).show();
            return true;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(this)) {
            Toast.makeText(getApplicationContext(), "Please allow the app to create overlays!\n(Open the app to allow this)", Toast.LENGTH_LONG).show();
            return true;
        }
        // GPS Disabled?
        try {
            // LOCATION_MODE exists from KitKat on; older versions skip this check. A failure to
            // read the setting is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A service has no task, so the settings activity needs FLAG_ACTIVITY_NEW_TASK.
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                    Toast.makeText(getApplicationContext(), "Please activate gps to show the speed!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        return null;
    }

    /**
     * s_backgroundColor accepts hex with or without a leading '#', so "ff0000" is parsed as
     * "#ff0000". An empty or unparsable value falls back to white when o_inverted is set and to
     * black otherwise.
     */
    public final int getBackgroundColor() {
        try {
            String backgroundColor = preferences.getString("s_backgroundColor", "");
            if (!backgroundColor.equals("")) {
                return Color.parseColor((backgroundColor.startsWith("#") ? "" : "#") + backgroundColor);
            }
        } catch (Exception e) {
            // silently ignore -> just make it black/white
        }
        return preferences.getBoolean("o_inverted", false) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Picks black or white text from the weighted brightness of the background. The weights sum to
     * 1, so grey #808080 gives 128, and 128/255 ≈ 0.502 > 0.5 yields black; a pure black
     * background gives 0 and yields white.
     */
    public final int getContrastColor() {
        int bg = getBackgroundColor();
        double red = Color.red(bg);
        double green = Color.green(bg);
        double blue = Color.blue(bg);
        // perceived brightness of the background
        double contrast = 0.299 * red + 0.587 * green + 0.114 * blue;
        return ((contrast / 255.) > 0.5) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Matches GGA from any two-character talker. Group 1 is fix quality (field 6), group 2 is
     * satellites used (field 7), and group 3 is altitude (field 9), with group 4 holding only its
     * fractional part. Exactly five fields must follow the altitude.
     */
    public final Pattern ggaPattern = Pattern.compile("\\$..GGA,[^,]*,[^,]*,[^,]*,[^,]*,[^,]*,([^,]*),([^,]*),[^,]*,([+-]?\\d+(.\\d+)?),[^,]*,[^,]*,[^,]*,[^,]*,[^,]*$");
    //                                            $*        GNS     ,1   ,2    ,3    ,4    ,5    ,6         ,7     ,8   ,9        ,10  ,11      ,12
    public final Pattern gnsPattern = Pattern.compile("\\$GNGNS,[^,]+,[^,]+,[^,]+,[^,]+,[^,]+,[^,]*,([^,]*),[^,]*,([+-]?\\d+(.\\d+)?),[^,]*,[^,]*,[^,]*,[^,]*$");
    //                                                  $GNGNS,170929.00,    ,        ,        ,N         ,14    ,0.63,536.1,47.0     ,      ,V

    public final void parseNmeaSentence(String nmea) {
        // Parse sat info if possible
        Matcher matcher = gnsPattern.matcher(nmea);
        if (matcher.find()) {
            try {
                String sats = matcher.group(1);
                String altitude = matcher.group(2);
                if (sats != null) {
                    // An empty satellite field throws here; the catch then skips the altitude and
                    // leaves lastGnsTime unchanged.
                    satelliteCount = Integer.parseInt(sats);
                    // elapsedRealtime stamps feed the 2 s freshness test in buildGpsStatus and the
                    // 15 s test in buildOverlayText.
                    lastSatelliteCountTime = SystemClock.elapsedRealtime();
                }
                if (altitude != null) {
                    nmeaAltitude = Float.parseFloat(altitude);
                    lastNmeaAltitudeTime = SystemClock.elapsedRealtime();
                }
                // Set last, so lastGnsTime advances only when both numbers parsed; a GNS sentence
                // that fails to parse does not suppress the GGA fallback.
                lastGnsTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // lastGnsTime starts at -1 and is set only by a fully parsed GNS sentence. GGA is
        // therefore used until the first one arrives, and again once GNS has been silent for more
        // than 3 s. Both stamps use wall-clock time, unlike the elapsedRealtime stamps.
        if (System.currentTimeMillis() - lastGnsTime > 3000) {
            // fallback to gga, if there was no good sat info for some time
            matcher = ggaPattern.matcher(nmea);
            if (matcher.find()) {
                try {
                    String quality = matcher.group(1);
                    String sats = matcher.group(2);
                    String altitude = matcher.group(3);
                    if (sats != null) {
                        // The satellite count is taken whatever the fix quality, so buildGpsStatus
                        // can report satellites before a fix exists.
                        satelliteCount = Integer.parseInt(sats);
                        lastSatelliteCountTime = SystemClock.elapsedRealtime();
                    }
                    if (quality != null) {
                        int q = Integer.parseInt(quality);
                        // Quality 0 means no fix under NMEA 0183, so the altitude is kept only for
                        // quality 1 or higher.
                        if ((sats != null) && (altitude != null) && q > 0) {
                            nmeaAltitude = Float.parseFloat(altitude);
                            lastNmeaAltitudeTime = SystemClock.elapsedRealtime();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the overlay text for a location. The template is either the user's custom string or
     * one assembled from the o_accuracy, o_height and o_coordinates toggles around the speed tag.
     * All tag values are collected into a map, and the template is then expanded into styled
     * parts. Every parse error returns a formatLabel message in place of the values.
     */
    public final CharSequence buildOverlayText(Location location) {
        boolean useCustomTemplate = preferences.getBoolean("o_customTemplate", false);
        String overlayText;

        TemplateTag speed = TemplateTag.speed;
        TemplateTag accuracy = TemplateTag.accuracy;
        TemplateTag height = TemplateTag.height;
        TemplateTag height_alternate = TemplateTag.height_alternate;
        TemplateTag longitude = TemplateTag.longitude;
        TemplateTag latitude = TemplateTag.latitude;

        if (useCustomTemplate) {
            overlayText = preferences.getString("s_customTemplate", "No template text!");

        } else {
            overlayText = speed.resolveValue();
            if (preferences.getBoolean("o_accuracy", false))
                overlayText += " \u00B1" + accuracy.resolveValue();
            if (preferences.getBoolean("o_height", false))
                overlayText += "\n\u21A5 " + height_alternate.resolveValue();
            if (preferences.getBoolean("o_coordinates", false))
                overlayText += "\n" + longitude.resolveValue() + " / " + latitude.resolveValue();
        }

        ArrayList<SpannableString> parts = new ArrayList<>();
        HashMap<TemplateTag, Object> values = new HashMap<>();

        // nmeaAltitude is parsed above. It counts only after a real value arrived,
        // with at least one satellite, within the last 15 s.
        boolean nmeaAltitudeValid = nmeaAltitude != -10000 && satelliteCount > 0 && SystemClock.elapsedRealtime() - lastNmeaAltitudeTime < 15000;
        // Rates are computed per second over the time since the previous refresh. For example, a
        // speed going from 10 to 12 m/s with relMs = 500 gives accel = 2 / 0.5 = 4 m/s².
        long currMs = SystemClock.elapsedRealtime();
        long relMs = currMs - lastRefreshTime;
        double accel = Double.NaN;
        double vertSpeed = Double.NaN;
        if (relMs > 0 && lastLocation != null) {
            // altitude is in m, time in ms
            double pureAccel = location.getSpeed() - lastLocation.getSpeed();
            accel = pureAccel / (relMs / 1000.);
            double pureVertSpeed = location.getAltitude() - lastLocation.getAltitude();
            vertSpeed = pureVertSpeed / (relMs / 1000.);
        }
        Date now = new Date(location.getTime());
        // Missing readings become the string " - ", which the instanceof String check further down
        // passes through without unit formatting. Numbers are boxed as Double so the (Double) cast
        // in the formatter holds.
        values.put(speed, location.hasSpeed() ? (double) location.getSpeed() : " - ");
        values.put(accuracy, location.hasAccuracy() ? (double) location.getAccuracy() : " - ");
        values.put(height, location.hasAltitude() ? location.getAltitude() : " - ");
        values.put(height_alternate, nmeaAltitudeValid ? (double) nmeaAltitude : " - ");
        // The satellite count is shown under the same 15 s validity rule as the NMEA altitude, and
        // is stored as a string, so it never gets a unit.
        values.put(TemplateTag.sat_count, nmeaAltitudeValid ? "" + satelliteCount : " - ");
        values.put(latitude, location.getLatitude());
        values.put(longitude, location.getLongitude());

        values.put(TemplateTag.date, dateFormat.format(now));
        values.put(TemplateTag.time, timeFormat.format(now));
        // Milliseconds since the previous refresh, or " - " while lastRefreshTime is still -1.
        values.put(TemplateTag.refresh_interval, lastRefreshTime > -1 ? (double) relMs : " - ");
        values.put(TemplateTag.bearing, location.hasBearing() ? (double) location.getBearing() : " - ");
        values.put(TemplateTag.accel_horiz, Double.isNaN(accel) ? " - " : accel);
        values.put(TemplateTag.speed_vert, Double.isNaN(vertSpeed) ? " - " : vertSpeed);


        String remainingText = overlayText;
        // A template of only whitespace is rejected before parsing.
        if (remainingText.trim().equals("")) {
            return formatLabel("Empty template!", null);
        }

        /* The template is split into static text and ((tag)) parts:
         * a tag starting with # sets the color, a number sets the size,
         * anything else is a value tag with an optional unit suffix (e.g. speed-kmh).
         * The resolved value replaces the tag and parsing continues with the rest.
         * */
        try{
            int currentColor = getContrastColor();
            float currentSize = 1f;

            // Each pass emits the static text before the next "((", resolves that tag and then
            // prepends the result to the rest. For "((#ff0000))Speed ((speed-kmh))", pass 1 turns
            // the text red and leaves "Speed ((speed-kmh))". Pass 2 emits "Speed " and leaves the
            // formatted speed. Pass 3 finds no tag, emits the speed in red and stops.
            while (true) {
                int startIndex = remainingText.indexOf("((");
                // The loop continues while a tag remains or any text is left; once the remaining
                // text is empty it ends.
                if (startIndex > -1 || remainingText.length() > 0) {
                    if (startIndex != 0) {
                        // text before the next tag is static content
                        SpannableString ss = new SpannableString(remainingText.substring(0, startIndex > 0 ? startIndex : remainingText.length()));
                        ss.setSpan(new RelativeSizeSpan(currentSize), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(currentColor), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        parts.add(ss);
                    }
                    if (startIndex == -1)
                        break;
                } else {
                    break;
                }
                // The search starts at the beginning of the remaining text, so a stray "))" ahead
                // of the next "((" is reported as closed before opened.
                int endIndex = remainingText.indexOf("))");
                if (endIndex == -1)
                    return formatLabel("Tag not closed:", remainingText.substring(startIndex));
                if (endIndex < startIndex)
                    return formatLabel("Tag close before open:", remainingText.substring(endIndex));
                String tag = remainingText.substring(startIndex + 2, endIndex);
                // we have the tag
                try {
                    // An empty tag "(())" makes charAt(0) throw; the catch below turns that into
                    // "Invalid Tag content".
                    if (tag.charAt(0) == '#') {
                        try {
                            // color tag - replace with color
                            currentColor = Color.parseColor(tag);
                        } catch (Exception e) {
                            return formatLabel("Invalid color:\n" + tag + "\nUse format " + wrapTag("#rrggbb"), null);
                        }
                        tag = "";
                    } else {
                        try {
                            // try simple number interpretation
                            currentSize = Float.parseFloat(tag);
                            if (currentSize < 0.1 || currentSize > 10F)
                                return formatLabel("Size must be between\n0.1 and 10 for tag", wrapTag(tag));
                            tag = "";
                        } catch (Exception e) {

                            // no size -> real tag
                            MeasureUnit targetUnit = null;
                            // "speed-kmh" splits into the tag "speed" and the unit "kmh", which is
                            // looked up upper-cased as "KMH".
                            String[] split = tag.split("-");
                            if (split.length > 2)
                                return formatLabel("Use only one unit suffix", tag);
                            // An unknown tag name makes valueOf throw, and the outer catch reports
                            // "Invalid Tag content".
                            TemplateTag targetTag = TemplateTag.valueOf(split[0]);
                            if (split.length == 2) {
                                try {
                                    targetUnit = MeasureUnit.valueOf(split[1].toUpperCase());
                                } catch (Exception ignored) {
                                }
                                // The suffix must name a unit whose category equals the tag's
                                // precision. Precision 0 marks a tag that takes no unit at all;
                                // for other tags the error message lists the allowed units.
                                if (targetUnit == null || targetUnit.category != targetTag.precision) {
                                    if (targetTag.precision == 0) {
                                        return formatLabel("No unit suffixes supported for", tag);
                                    } else {
                                        return formatLabel("Unit of type " + EnumStrings.unitName(targetTag.precision) + " expected \nfor tag \"" + tag + "\"\n\nPossible units are:\n" + PreferenceHelper.possibleUnits(targetTag.precision), null);
                                    }
                                }
                            } else if (targetTag.precision != 0) {
                                // Without a suffix, a tag that has a unit category uses the
                                // default unit stored in the preferences for that category.
                                targetUnit = PreferenceHelper.defaultUnit(targetTag.precision, preferences);
                            }

                            String suggestionIfZeroUnit = null;
                            // The ((0.6)) hint is passed to MeasureUnit.format only for the speed
                            // tag of the generated template, never for custom templates.
                            if (!(useCustomTemplate) && (targetTag == speed))
                                suggestionIfZeroUnit = wrapTag("0.6");

                            // String values (" - " placeholders, sat_count, date, time) are
                            // inserted as they are; only numbers go through the unit formatter.
                            if (targetUnit != null && !(values.get(targetTag) instanceof String)) {
                                tag = targetUnit.format((Double) values.get(targetTag), preferences, suggestionIfZeroUnit);
                            } else
                                tag = (String) values.get(targetTag);
                        }
                    }
                } catch (Exception e) {
                    return formatLabel("Invalid Tag content", tag);
                }

                // The resolved value is put back in front of the rest, so the next pass emits it
                // as static text in the current color and size.
                remainingText = tag + remainingText.substring(endIndex + 2);
            }
        } catch (Exception e) {
            // Any other failure while parsing falls back to a generic message rather than breaking
            // the refresh.
            e.printStackTrace();
            return formatLabel("Invalid custom template!", null);
        }
        // Concatenating the SpannableStrings keeps each part's own size and color spans.
        return TextUtils.concat(parts.toArray(new SpannableString[0]));
    }

    /**
     * Limits the overlay to the usable window area. On R and later, navigation-bar and cutout
     * insets are subtracted even while the bars are hidden; for example, 1080x2400 bounds with a
     * 63 px top cutout and a 126 px bottom bar give 1080x2211. Failures are logged and leave the
     * old limits in place.
     */
    public final void updateMaxSize() {
        try {
            int width, height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                android.graphics.Insets systemBarsInsets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.displayCutout());

                int horizontalInsetsSum = systemBarsInsets.right + systemBarsInsets.left;
                int verticalInsetsSum = systemBarsInsets.top + systemBarsInsets.bottom;

                android.graphics.Rect currentBounds = windowMetrics.getBounds();
                Size realSize = new Size(
                    currentBounds.width() - horizontalInsetsSum,
                    currentBounds.height() - verticalInsetsSum);
                width = realSize.getWidth();
                height = realSize.getHeight();
            } else {
                Point size = new Point();
                //noinspection deprecation
                windowManager.getDefaultDisplay().getSize(size);
                width = size.x;
                height = size.y;
            }
            if (overlayView != null) {
                overlayView.setMaxWidth(width);
                overlayView.setMaxHeight(height);
                Log.d("SpeedOverlay", "MAX SIZE updated: " + width + "x" + height);
            }
        } catch (Exception e) {
            Log.e("SpeedOverlay", "Unexpected error during max size calculation:");
            e.printStackTrace();
        }
    }

    /**
     * A custom layout gets new button text; the action style renames the first action. The
     * refreshOverlay call then re-posts the notification so the change becomes visible.
     */
    public final void updateNotificationText(String label) {
        if (remoteViews != null)
            remoteViews.setCharSequence(R.id.buttonPlayPause, "setText", label);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            NotificationActionHelper.setTitle(notification.actions[0], label);
        refreshOverlay();
    }

    /**
     * A null view or null text is logged instead of applied, so callers before inflation or after
     * destruction do not crash.
     */
    public final void setOverlayText(CharSequence text) {
        if (overlayView != null && text != null)
            overlayView.setText(text);
        else
            Log.e("SpeedOverlay", "view or text is null: " + overlayView + " - " + text + "!");
    }


    /**
     * Rotation and other configuration changes alter the window size, so the maximum size is
     * recomputed.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMaxSize();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        running = true;
        nmeaRegistered = false;
        // All settings read here come from the private "preferences" file.
        preferences = getApplicationContext().getSharedPreferences("preferences", MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent resumeIntent = new Intent(this, OverlayService.class);
        resumeIntent.setAction("TOGGLE");
        Intent shutdownIntent = new Intent(this, OverlayService.class);
        shutdownIntent.setAction("EXIT");
        Intent mainIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is used from M on. The two service PendingIntents share request code 0
        // but differ in action, so they stay distinct.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent resumePending = PendingIntent.getService(this, 0, resumeIntent, flags);
        PendingIntent shutdownPending = PendingIntent.getService(this, 0, shutdownIntent, flags);
        PendingIntent mainPending = PendingIntent.getActivity(this, 0, mainIntent, flags);

        // A channel is required from O on; low importance and no sound keep the ongoing
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "Overlay Notification", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setDescription("Quickly toggle, if SpeedOverlay is shown");
            notificationManager.createNotificationChannel(channel);
        }
        NotificationBuilder notificationBuilder = new NotificationBuilder(this, "default");
        // notification icon
        notificationBuilder.notification.icon = 2131492864;
        notificationBuilder.contentTitle = NotificationBuilder.limitCharSequence("SpeedOverlay");
        notificationBuilder.contentText = NotificationBuilder.limitCharSequence(getString(R.string.notification_text));
        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        notificationBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        notificationBuilder.contentIntent = mainPending;
        notificationBuilder.visibility = Notification.VISIBILITY_PUBLIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notificationBuilder.priority = Notification.PRIORITY_LOW;

        // o_notType selects plain action buttons. Otherwise a custom RemoteViews layout is used,
        // and remoteViews being null is what tells updateNotificationText which style is active.
        if (preferences.getBoolean("o_notType", false)) {
            notificationBuilder.actions.add(new NotificationAction(0, "Toggle", resumePending));
            notificationBuilder.actions.add(new NotificationAction(0, "Stop", shutdownPending));
            remoteViews = null;
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
            remoteViews.setOnClickPendingIntent(R.id.buttonPlayPause, resumePending);
            remoteViews.setOnClickPendingIntent(R.id.buttonClose, shutdownPending);
            OverlayNotificationStyle mediaStyle = new OverlayNotificationStyle();
            // The style is attached to the builder only when it differs from the one already set.
            if (notificationBuilder.style != mediaStyle) {
                notificationBuilder.style = mediaStyle;
                mediaStyle.setBuilder(notificationBuilder);
            }

            notificationBuilder.contentView = remoteViews;
            notificationBuilder.bigContentView = remoteViews;
            notificationBuilder.headsUpContentView = remoteViews;
            notificationBuilder.notification.contentView = remoteViews;
        }

        notification = notificationBuilder.build();
        // FLAG_ONGOING_EVENT is added after build so the user cannot swipe the notification away
        // while the service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Q and later go through ForegroundServiceHelper. Older versions use id 1, the same id
        // that refreshOverlay notifies and onDestroy cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundServiceHelper.startForeground(this, notification);
        } else {
            startForeground(1, notification);
        }
        preferencesEditor = preferences.edit();

        // Locale-aware formats for the date and time tags, created once per service.
        dateFormat = android.text.format.DateFormat.getDateFormat(this);
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationUpdateListener(this);

        Context uiContext;
        // On R and later the window manager and the inflater come from a UI context for the
        // default display, so window metrics and inflation match that display; earlier versions
        // use the service itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            Context displayContext = createDisplayContext(display);
            uiContext = WindowContextHelper.createUiContext(displayContext);
            windowManager = (WindowManager) uiContext.getSystemService(WINDOW_SERVICE);
        } else {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            uiContext = this;
        }

        // Check if a gps receiver exists
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getAllProviders().contains("gps")) {
            Toast.makeText(getApplicationContext(), "No GPS/Glonass/Beidou/Gallileo receiver found!", Toast.LENGTH_LONG).show();
            stopSelf();
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(uiContext);
        if (layoutInflater != null) {
            // Inflate the new View from a layout
            overlayView = (TextView) layoutInflater.inflate(R.layout.overlay_simple, null, false);
            SpannableString spn = new SpannableString(getString(R.string.overlay_startup_text));
            spn.setSpan(new RelativeSizeSpan(0.8f), 0, spn.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            setOverlayText(spn);

            // Set the LayoutParams of the View
            overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                0,
                PixelFormat.TRANSLUCENT);

            overlayParams.gravity = Gravity.TOP | Gravity.START;
            // The saved position is measured from the top-start corner because of the gravity
            // above; 350,350 is used until a position is stored.
            overlayParams.x = preferences.getInt("posX", 350);
            overlayParams.y = preferences.getInt("posY", 350);

            // N and later use the message-based NMEA listener and older versions the legacy one;
            // only one of the two fields is ever set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                nmeaListener = new NmeaMessageListener(this);
            else
                legacyNmeaListener = new LegacyNmeaListener(this);

            // refreshOverlay runs first because it creates locationProvider from the saved mode and
            // sets overlayParams.flags. Both are needed when toggleOverlay adds the view and
            // starts the provider.
            refreshOverlay();
            toggleOverlay(true);
        } else {
            Toast.makeText(getApplicationContext(), "Critical error: Overlay service unavailable", Toast.LENGTH_LONG).show();
            stopSelf();
            return;
        }

        // update
        handler = new Handler(Looper.getMainLooper());
        // The periodic task first runs after 2 s; it is kept in refreshTask so onDestroy can
        // remove it.
        handler.postDelayed(refreshTask = new ServiceRunnable(13, this), 2000);

        // Drag & drop
        initialX = overlayParams.x;
        initialY = overlayParams.y;
        touchStartX = 0;
        touchStartY = 0;

        overlayView.setOnTouchListener(new OverlayTouchListener(this, getApplicationContext()));
        screenReceiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts go to ScreenReceiver until onDestroy unregisters it.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        // Teardown stops the refresh task first, then the provider and NMEA listener, the receiver
        // and the view, and finally the notification. EXIT calls this directly and stopSelf makes
        // the system call it again, so every step tolerates running twice.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(refreshTask);
        try {
            locationProvider.stop();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locationManager.removeNmeaListener(nmeaListener);
            else
                locationManager.removeNmeaListener(legacyNmeaListener);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SpeedOverlay", "unable to remove updates");
        }
        try {
            if (screenReceiver != null) unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
        if (overlayView != null) {
            try {
                // The view is removed only if it is flagged as shown; the null assignment
                // afterwards makes a second pass skip this block.
                if (overlayShown) windowManager.removeView(overlayView);
            } catch (Exception e) {
                // the view may not be added yet, so just let it go
                e.printStackTrace();
                Log.e("SpeedOverlay", "unable to remove view");
            }
            overlayView = null;
        }
        running = false;
        try {
            notificationManager.cancel(1);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SpeedOverlay", "unable to cancel notification");
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // TOGGLE switches both the view and location updates, and EXIT tears down. Any other
        // action re-applies the settings, while a null intent (a sticky restart) does nothing.
        // START_STICKY asks the system to recreate the service after it is killed.
        if (intent != null && intent.getAction() != null)
            switch (intent.getAction()) {
                case "TOGGLE":
                    toggleOverlay(true);
                    break;
                case "EXIT":
                    onDestroy();
                    break;
                default:
                    refreshOverlay();
                    break;
            }
        return START_STICKY;
    }

    /**
     * includeLocation also stops or starts the location provider and NMEA listener along with the
     * view. nmeaRegistered keeps them from being added or removed twice.
     */
    public final void toggleOverlay(boolean includeLocation) {
        if (overlayView != null) {
            // toggle
            if (overlayShown) {
                // Cleared before removeView, so the state reads hidden even if the removal throws.
                overlayShown = false;
                try {
                    windowManager.removeView(overlayView);
                    if (includeLocation && nmeaRegistered) {
                        locationProvider.stop();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locationManager.removeNmeaListener(nmeaListener);
                        } else {
                            locationManager.removeNmeaListener(legacyNmeaListener);
                        }
                        nmeaRegistered = false;
                    }
                    updateNotificationText("Show");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Permissions are rechecked every time the overlay is shown; if one is missing
                    // the service stops instead.
                    if (permissionsMissing()) {
                        stopSelf();
                        return;
                    }
                    // isShown guards against adding a view that is already attached, which
                    // WindowManager rejects.
                    if (!overlayView.isShown())
                        windowManager.addView(overlayView, overlayParams);
                    if (includeLocation && !nmeaRegistered) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            NmeaListenerHelper.addNmeaListener(locationManager, nmeaListener);
                        } else {
                            //noinspection deprecation
                            locationManager.addNmeaListener(legacyNmeaListener);
                        }
                        locationProvider.start();
                        nmeaRegistered = true;
                    }
                    updateNotificationText("Hide");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SpeedOverlay", "Unable to show overlay");
                }
                // Set even when showing threw, so the next refreshOverlay notices the missing view
                // and tries addView again.
                overlayShown = true;
            }
        }
    }

    public final void refreshOverlay() {
        // Re-posting under id 1 makes label changes from updateNotificationText visible.
        notificationManager.notify(1, notification);
        if (overlayView != null) {
            updateMaxSize();
            int foregroundColor = getContrastColor();
            int backgroundColor = getBackgroundColor();
            overlayView.setTextColor(foregroundColor);
            overlayView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            // s_seek is passed as the text size, default 70; t_seek is a 0 to 100 opacity, so the
            // default 50 gives alpha (int) 127.5 = 127.
            overlayView.setTextSize(preferences.getInt("s_seek", 70));
            overlayView.getBackground().setAlpha((int) ((preferences.getInt("t_seek", 50) / 100.) * 255.));
        }

        // recreate the location provider, if the mode has changed
        int mode = PreferenceHelper.getMode(preferences);
        // Maps the current provider to a mode: 1 android, 2 null, 3 fused and 0 for none. On the
        // first call locationProvider is still null, so any mode other than 0 creates a provider.
        if (mode != (locationProvider instanceof AndroidLocationProvider ? 1 : (locationProvider instanceof NullLocationProvider ? 2 : (locationProvider instanceof FusedLocationClient ? 3 : 0)))) {
            LocationProviderBase newProvider = PreferenceHelper.createProvider(PreferenceHelper.getMode(preferences), this, locationListener);

            // While shown, toggling off stops the old provider and NMEA listener, and toggling on
            // starts the new one. lastRefreshTime is cleared so no rate is measured across
            // providers.
            if (overlayShown) {
                // hide and show again to switch the provider
                toggleOverlay(true);
                lastRefreshTime = -1;
                locationProvider = newProvider;
                toggleOverlay(true);
            } else {
                locationProvider = newProvider;
            }
        }


        // FLAG_NOT_FOCUSABLE is always set, so keys go to the app underneath.
        int defaultFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (preferences.getBoolean("o_movable", true)) {
            // outside events may now access other layers
            defaultFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            // ignore all touch events
            defaultFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        overlayParams.flags = defaultFlags;


        // FLAG_KEEP_SCREEN_ON is added after the base flags because those are reassigned on every
        // call.
        if (preferences.getBoolean("o_keep_screen_on", false))
            overlayParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The text is rebuilt only once a location exists; until then the startup text stays.
        if (lastLocation != null) {
            setOverlayText(buildOverlayText(lastLocation));
        }
        // Because overlayShown can be true after a failed addView, a view that is not attached is
        // added again here, and an attached one gets the new flags.
        if (overlayShown && overlayView != null) {
            if (!overlayView.isShown()) {
                Log.e("SpeedOverlay", "Overlay not shown for unknown reason! Trying to add it...");
                windowManager.addView(overlayView, overlayParams);
            } else {
                windowManager.updateViewLayout(overlayView, overlayParams);
            }
        }
        statusHolder = new StatusHolder(17);
    }

}
