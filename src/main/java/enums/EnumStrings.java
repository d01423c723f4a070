package enums;

import app.units.MeasureUnit;

public abstract class EnumStrings {

    /**
     * The name a location mode is stored under as a_group: 1 ANDROID, 2 NULL, 3 FUSED.
     */
    public static String groupName(int mode) {
        switch (mode) {
            case 1:
                return "ANDROID";
            case 2:
                return "NULL";
            case 3:
                return "FUSED";
            default:
                throw new IllegalArgumentException("No location mode " + mode);
        }
    }

    /**
     * The name of a unit category, as MeasureUnit and TemplateTag number them from 1.
     */
    public static String unitName(int category) {
        switch (category) {
            case 1:
                return "Speed";
            case 2:
                return "Acceleration";
            case 3:
                return "Time";
            case 4:
                return "Distance";
            case 5:
                return "Angle";
            case 6:
                return "Coordinates";
            default:
                throw new IllegalArgumentException("No unit category " + category);
        }
    }

    /**
     * One line a unit of the category: the suffix a template takes, then the full name. Speed
     * starts with "m_s: meters per second".
     */
    public static String unitDescription(int category) {
        StringBuilder sb = new StringBuilder();
        for (MeasureUnit unit : MeasureUnit.values()) {
            if (unit.category == category) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(unit.name().toLowerCase()).append(": ").append(unit.fullName);
            }
        }
        return sb.toString();
    }
}
