/*
 * Turns stored settings into objects for the location and unit code. The location mode is read
 * from the string a_group, and createProvider builds the matching provider. Units come from the
 * MeasureUnit enum: possibleUnits lists a category's units, and defaultUnit picks one from the
 * category and the int u_mode.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.location.AndroidLocationProvider;
import app.location.FusedLocationClient;
import app.location.LocationCallback;
import app.location.LocationProviderBase;
import app.location.NullLocationProvider;
import app.units.MeasureUnit;

import enums.EnumStrings;
import enums.EnumValues;

public abstract class PreferenceHelper {

    /**
     * The location mode stored as a_group: 1 Android, 2 Null, 3 Fused (the default).
     */
    public static int getMode(SharedPreferences prefs) {
        // A missing a_group reads as "FUSED", so a fresh install gets the fused mode.
        String group = prefs.getString("a_group", "FUSED");
        // Compares the stored string with EnumStrings.groupName of each mode from
        // EnumValues.values(3) and returns the first match.
        for (int mode : EnumValues.values(3)) {
            if (EnumStrings.groupName(mode).equals(group)) {
                return mode;
            }
        }
        // A stored string that matches no mode also falls back to 3.
        return 3;
    }

    /**
     * Null for any mode other than 1 to 3.
     */
    public static LocationProviderBase createProvider(int mode, Context context, LocationCallback callback) {
        switch (mode) {
            case 1:
                return new AndroidLocationProvider(context, callback);
            case 2:
                return new NullLocationProvider(context);
            case 3:
                return new FusedLocationClient(context, callback);
            default:
                return null;
        }
    }

    /**
     * The suffixes a tag of the category takes, e.g. "m_s2, g" for acceleration.
     */
    public static String possibleUnits(int category) {
        StringBuilder sb = new StringBuilder();
        for (MeasureUnit unit : MeasureUnit.values()) {
            if (unit.category == category) {
                // The separator goes only between names, so a category without units yields an
                // empty string.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Enum names are lowercased, so M_S2 is listed as "m_s2".
                sb.append(unit.name().toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * The unit of a tag without suffix. Speed follows u_mode (0 m/s, 1 km/h, 2 knots, 3 mph),
     * and distance is in feet with mph.
     */
    public static MeasureUnit defaultUnit(int category, SharedPreferences prefs) {
        // An unset u_mode counts as 1, which gives km/h for speed.
        int unitMode = prefs.getInt("u_mode", 1);
        switch (category) {
            case 1:
                switch (unitMode) {
                    case 0:
                        return MeasureUnit.M_S;
                    case 2:
                        return MeasureUnit.KNOTS;
                    case 3:
                        return MeasureUnit.MPH;
                    // Any u_mode other than 0, 2 or 3 also gives km/h.
                    default:
                        return MeasureUnit.KM_H;
                }
            case 2:
                return MeasureUnit.M_S2;
            case 3:
                return MeasureUnit.MS;
            case 4:
                // Only u_mode 3 (mph) switches distance to feet; every other mode keeps meters.
                return unitMode == 3 ? MeasureUnit.F : MeasureUnit.M;
            case 5:
                return MeasureUnit.DEGREE;
            // Every category other than 1 to 5 gets DEG.
            default:
                return MeasureUnit.DEG;
        }
    }
}
