/*
 * Wraps a Throwable as a serializable value: two wrappers are equal when Checks.areEqual matches
 * their exceptions, and hashing and printing pass through to the wrapped exception.
 */
package app.common;

import java.io.Serializable;

import util.Checks;

public final class Failure implements Serializable {

    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object that) {
        if (that instanceof Failure) {
            Throwable other = ((Failure) that).exception;
            if (Checks.areEqual(exception, other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ')';
    }
}
