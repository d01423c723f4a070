/*
 * Null checks that throw NullPointerException with a message naming the null parameter or
 * expression. The two checkNotNull methods pass their exception through sanitizeStackTrace, which
 * cuts this class's frames out of the trace before it is thrown. notNull instead returns its
 * argument, so a caller can check and use a value in one expression.
 */
package util;

import java.util.ArrayList;

public abstract class Checks {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Returns the value unchanged when it is not null; its frames stay in the trace, unlike the
     * two checks below.
     */
    public static Object notNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw sanitizeStackTrace(new NullPointerException("Parameter specified as non-null is null: " + paramName));
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw sanitizeStackTrace(new NullPointerException(expression + " must not be null"));
        }
    }

    /**
     * Drops the frames of this class, so the trace starts at the caller that passed the null.
     */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
        ArrayList<StackTraceElement> kept = new ArrayList<>();
        for (StackTraceElement element : throwable.getStackTrace()) {
            // Only frames whose class name equals this class's name exactly are dropped; all other
            // frames keep their order.
            if (!Checks.class.getName().equals(element.getClassName())) {
                kept.add(element);
            }
        }
        // The kept frames are copied back into the same throwable, which is returned so callers
        // can write throw sanitizeStackTrace(...).
        throwable.setStackTrace(kept.toArray(new StackTraceElement[0]));
        return throwable;
    }
}
