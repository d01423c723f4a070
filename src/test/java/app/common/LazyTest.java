/*
 * Tests that Lazy runs its initializer on demand, runs it again after a throw and keeps the first
 * value it returns. They also test the equality of Pair and Failure.
 */
package app.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class LazyTest {

    @Test
    public void initializesOnceAndRetriesAfterThrow() {
        // A one-element array lets the lambda count its calls, since a captured local must stay
        // effectively final.
        int[] calls = {0};
        Lazy lazy = new Lazy(() -> {
            // The first call throws and every later call returns "value".
            if (calls[0]++ == 0) {
                throw new IllegalStateException();
            }
            return "value";
        });
        // toString does not run the initializer; before a value exists it reports that none is
        // set.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals(0, calls[0]);
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("value", lazy.getValue());
        assertEquals("value", lazy.toString());
        // Two calls in all: one that threw and one that succeeded, so the second getValue and
        // toString read the stored value.
        assertEquals(2, calls[0]);
    }

    @Test
    public void pairAndFailureEquality() {
        // A null second element compares equal and hashes the same.
        assertEquals(new Pair("a", null), new Pair("a", null));
        assertEquals(new Pair("a", null).hashCode(), new Pair("a", null).hashCode());
        assertNotEquals(new Pair("a", "b"), new Pair("b", "a"));
        Exception exception = new Exception();
        assertEquals(new Failure(exception), new Failure(exception));
        // A Failure hashes to its exception's hash and is equal only to a Failure of the same
        // exception.
        assertEquals(exception.hashCode(), new Failure(exception).hashCode());
        assertNotEquals(new Failure(exception), new Failure(new Exception()));
    }
}
