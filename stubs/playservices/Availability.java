// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package playservices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether the device has the Play Services package at a version the client can use.
 */
public final class Availability {
    public static final Availability instance = new Availability();
    /**
     * The oldest package version this client library works with.
     */
    public static final int versionCode = 1;

    /**
     * 0 when the package is installed at that version or newer, 1 when it is missing, 2 when it is
     * older.
     */
    public final int checkAvailable(Context context, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.getLongVersionCode() >= versionCode ? 0 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
