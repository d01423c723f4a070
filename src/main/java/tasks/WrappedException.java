/*
 * An unchecked wrapper that carries a checked Exception as its cause.
 */
package tasks;

public final class WrappedException extends RuntimeException {
    public WrappedException(Exception exception) {
        super(exception);
    }
}
