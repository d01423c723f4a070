/*
 * An IllegalStateException that keeps a message and the causing exception.
 */
package tasks;

public final class TaskException extends IllegalStateException {

    public static final int ERROR_CODE = 0;
    public TaskException(String message, Exception cause) {
        super(message, cause);
    }
}
