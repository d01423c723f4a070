package enums;

/**
 * Values of the app's int enums, which number their constants from 1: location modes (3) and
 * unit categories (6).
 */
public abstract class EnumValues {

    /**
     * The values 1 to count in order.
     */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * The ordinal of a value.
     */
    public static int ordinal(int value) {
        return value - 1;
    }
}
