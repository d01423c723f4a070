/*
 * Robolectric tests of the three location providers. Each test hands fixes::add as the callback
 * and feeds simulated fixes through the shadow LocationManager. It then checks which fixes reach
 * the list and what requests are registered. Permission is granted or withheld through the shadow
 * application, and for the fused client a "fused" provider is turned on.
 */
package app.location;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playservices.Availability;

@RunWith(RobolectricTestRunner.class)
public class LocationProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final ArrayList<Location> fixes = new ArrayList<>();

    /** Feeds a fix of that provider a second after the last one, then runs the main looper. */
    private void feed(String provider) {
        // Moving the main looper clock a second forward puts each fix a full second after the
        // previous one, no sooner than the 500 ms and 1000 ms intervals asserted below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager).simulateLocation(new Location(provider));
        // Runs what the fix posted to the main looper, so the callback has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void androidProviderGetsGpsFixesOnlyWithFinePermission() {
        AndroidLocationProvider provider = new AndroidLocationProvider(app, fixes::add);
        // Without ACCESS_FINE_LOCATION this start gets no fixes, as the empty list below shows.
        provider.start();
        feed("gps");
        assertTrue(fixes.isEmpty());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // A second start after the grant is needed; the first one did not register.
        provider.start();
        // The Android provider asks gps for a fix every 500 ms.
        assertEquals(500, shadowOf(locationManager).getLocationRequests("gps").get(0).getIntervalMillis());
        feed("gps");
        assertEquals(1, fixes.size());
        // After stop, later fixes no longer reach the list.
        provider.stop();
        feed("gps");
        assertEquals(1, fixes.size());
    }

    @Test
    public void fusedClientGetsFixesOfTheDeviceUntilStopped() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        FusedLocationClient client = new FusedLocationClient(app, fixes::add);
        client.start();
        feed("gps");
        assertEquals(1, fixes.size());
        // With no fused provider on the device the client asks gps for fixes every 1000 ms.
        assertEquals(1000, shadowOf(locationManager).getLocationRequests("gps").get(0).getIntervalMillis());
        client.stop();
        feed("gps");
        assertEquals(1, fixes.size());
        // a device with a fused provider feeds its fixes instead
        shadowOf(locationManager).setProviderEnabled("fused", true);
        client.start();
        // Once fused is in use, a gps fix is ignored and only the fused fix is counted.
        feed("gps");
        assertEquals(1, fixes.size());
        feed("fused");
        assertEquals(2, fixes.size());
    }

    /** The screen's test (StartStopTest) covers a missing Play Services package and location off. */
    @Test
    public void fusedClientIsReadyOutsideAnActivityAndWithLocationOn() {
        // With the application as context there is no activity, and the client reports ready.
        assertTrue(new FusedLocationClient(app, fixes::add).checkReady());
        Activity activity = Robolectric.setupActivity(Activity.class);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The installed Play Services package has exactly Availability.versionCode as its version.
        playServices.setLongVersionCode(Availability.versionCode);
        shadowOf(app.getPackageManager()).installPackage(playServices);
        assertTrue(new FusedLocationClient(activity, fixes::add).checkReady());
        // Being ready, the client starts no activity for a result from the activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void nullProviderDeliversNoFix() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        NullLocationProvider provider = new NullLocationProvider(app);
        provider.start();
        feed("gps");
        provider.stop();
        // After stop no listener is left on the location manager; this test does not check the
        // fixes list.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
