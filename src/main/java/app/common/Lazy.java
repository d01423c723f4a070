/*
 * Computes a value on first request and caches it, using a volatile field and double-checked
 * locking on the instance itself. A sentinel marks the not-yet-computed state, so a computed null
 * is still cached, and the initializer reference is cleared once it has run.
 */
package app.common;

import kotlin.jvm.functions.Function0;

import java.io.Serializable;

import util.Checks;

public final class Lazy implements Serializable {

    public Function0<?> initializer;
    public volatile Object _value;
    // monitor guarding the one-time initialization
    public final Object lock;

    public Lazy(Function0<?> initializer) {
        this.initializer = initializer;
        _value = UninitializedValue.INSTANCE;
        lock = this;
    }

    public final Object getValue() {
        Object _v1 = _value;
        // Fast path: a single read of the volatile field with no locking.
        if (_v1 != UninitializedValue.INSTANCE) {
            return _v1;
        }

        synchronized (lock) {
            Object _v2 = _value;
            // Checked again under the lock because another thread may have stored the value while
            // this one waited.
            if (_v2 != UninitializedValue.INSTANCE) {
                return _v2;
            } else {
                Function0<?> currentInitializer = initializer;
                if (currentInitializer == null) {
                    NullPointerException e = new NullPointerException();
                    Checks.sanitizeStackTrace(e);
                    throw e;
                }

                Object typedValue = currentInitializer.invoke();
                _value = typedValue;
                initializer = null;
                return typedValue;
            }
        }
    }

    @Override
    public final String toString() {
        // Compares against the sentinel first, so printing never triggers initialization.
        return (_value != UninitializedValue.INSTANCE) ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

}
