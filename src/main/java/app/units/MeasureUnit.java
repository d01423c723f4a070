/*
 * Defines display units grouped by a category number, each with a scale that multiplies a value
 * given in the category's scale-1 unit, plus a symbol and a full name. format reads two
 * preferences: o_integer rounds speed and acceleration values to whole numbers, and o_unitName
 * appends the symbol, or a degree sign for decimal degrees. Category 6 ignores scale and prints
 * coordinates as decimal degrees, as degrees and minutes, or as degrees, minutes and seconds.
 */
package app.units;

import android.content.SharedPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public enum MeasureUnit {

    // speed units
    M_S(1, 1, "m/s", "meters per second"),
    KM_H(1, 3.6, "km/h", "kilometers per hour"),
    MPH(1, 2.23694, "mph", "miles per hour"),
    FTS(1, 3.28084, "ft/s", "feet per second"),
    KNOTS(1, 1.94384, "knots", "knots"),

    // acceleration units
    M_S2(2, 1, "m/s\u00B2", "meters per second squared"),
    G(2, 0.1019716, "g", "g-force"),

    // time units
    MS(3, 1, "ms", "milliseconds"),
    S(3, 1e-3, "s", "seconds"),

    // distance units
    M(4, 1, "m", "meters"),
    F(4, 3.28084, "f", "feet"),

    DEGREE(5, 1, "\u00b0", "degree"),

    // coordinate formats
    DEG(6, -1, "\u00B0", "Decimal Degrees"),
    MIN(6, -1, "\u00B0 '", "Degrees and minutes"),
    SEC(6, -1, "\u00B0 ' ''", "Degrees, minutes and seconds");

    /**
     * These formatters are static and shared by every constant, and each coordinate call to format
     * sets their rounding mode to HALF_UP.
     */
    public static final DecimalFormat preciseFormat = new DecimalFormat("##0.00000");
    public static final DecimalFormat degreesFormat = new DecimalFormat("##0");
    public static final DecimalFormat minutesFormat = new DecimalFormat("00.000");
    public static final DecimalFormat wholeMinutesFormat = new DecimalFormat("00");
    public static final DecimalFormat secondsTenthsFormat = new DecimalFormat("00.0");

    public final int category;
    public final double scale;
    public final String symbol;
    public final String fullName;
    /**
     * Each constant has its own formatter, set in the constructor to exactly one decimal place
     * with no grouping, so 1234.56 prints as 1234.6.
     */
    public final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    MeasureUnit(int category, double scale, String symbol, String fullName) {
        this.category = category;
        this.scale = scale;
        this.symbol = symbol;
        this.fullName = fullName;
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    public final String format(double value, SharedPreferences sp, String additions) {

        boolean integerFormat = sp.getBoolean("o_integer", false);
        boolean appendUnits = sp.getBoolean("o_unitName", false);
        String result = "";
        if (category == 6) {

            // type selects the layout: 0 for DEG, 1 for MIN and 2 for SEC.
            int type = 0;
            if (this == MIN) {
                type = 1;
            } else if (this == SEC) {
                type = 2;
            }
            preciseFormat.setRoundingMode(RoundingMode.HALF_UP);
            degreesFormat.setRoundingMode(RoundingMode.HALF_UP);
            minutesFormat.setRoundingMode(RoundingMode.HALF_UP);
            wholeMinutesFormat.setRoundingMode(RoundingMode.HALF_UP);
            secondsTenthsFormat.setRoundingMode(RoundingMode.HALF_UP);

            if (type == 0) {
                result = preciseFormat.format(value) + (appendUnits ? "\u00B0" : "");
            } else {
                // The sign goes before the degrees alone; every part is worked out from the
                // absolute value.
                String sign = value < 0 ? "-" : "";
                value = Math.abs(value);
                int deg = (int) value;
                // For -12.5125 the sign is -, deg is 12, and the remainder 0.5125 becomes 30.75
                // minutes, so MIN gives -12° 30.750'.
                value = (value - deg) * 60;
                if (type == 1) {
                    result = sign + degreesFormat.format(deg) + "\u00B0 " + minutesFormat.format(value) + "'";
                } else if (type == 2) {
                    int min = (int) value;
                    // SEC splits the minutes again: 30.75 gives 30 whole minutes and 45.0 seconds,
                    // printed as -12° 30' 45.0''.
                    value = (value - min) * 60;
                    result = sign + degreesFormat.format(deg) + "\u00B0 "
                            + wholeMinutesFormat.format(min) + "' "
                            + secondsTenthsFormat.format(value) + "''";
                } else {
                    result = "Unsupported coordinate format!";
                }
            }
        } else {
            // For example, 10 m/s shown in KM_H becomes 36.0, or 36 when o_integer is set.
            value *= scale;
            // Only categories 1 (speed) and 2 (acceleration) honor o_integer; time, distance and
            // degree values always keep one decimal.
            if (integerFormat && (category == 1 || category == 2)) {
                result = "" + Math.round(value);
            } else {
                result = numberFormat.format(value);
            }

            // additions goes between the number and the unit symbol.
            if (additions != null) {
                result += additions;
            }

            // unit symbol is separated by a narrow no-break space
            if (appendUnits) {
                result += "\u202f" + symbol;
            }
        }
        return result;
    }
}
