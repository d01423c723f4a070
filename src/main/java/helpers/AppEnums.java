package helpers;

import enums.EnumStrings;

public abstract class AppEnums {

    /**
     * External actions: START gives 1, STOP 2 and TOGGLE 3. Anything else, null included, gives 0.
     */
    public static int parseAction(String action) {
        if (action == null) {
            return 0;
        }
        switch (action) {
            case "de.zendetia.speedoverlay.START":
                return 1;
            case "de.zendetia.speedoverlay.STOP":
                return 2;
            case "de.zendetia.speedoverlay.TOGGLE":
                return 3;
            default:
                return 0;
        }
    }

    public static String actionName(int action) {
        switch (action) {
            case 1:
                return "START";
            case 2:
                return "STOP";
            case 3:
                return "TOGGLE";
            default:
                return "NONE";
        }
    }

    /**
     * The label of a location mode's radio button. Modes 1 and 3 are offered.
     */
    public static String modeName(int mode) {
        switch (mode) {
            case 1:
                return "Android GPS Location API";
            case 3:
                return "Google Fused Location API";
            default:
                return EnumStrings.groupName(mode);
        }
    }
}
