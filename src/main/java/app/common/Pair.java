/*
 * Holds two objects as a serializable value with structural equality: equals compares both
 * components through Checks.areEqual, and toString prints them as (first, second).
 */
package app.common;

import java.io.Serializable;

import util.Checks;

public final class Pair implements Serializable {

    public final Object first;
    public final Object second;

    public Pair(Object a, Object b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public final boolean equals(Object that) {
        // The same reference short-circuits before either component is compared.
        if (this == that) return true;
        if (!(that instanceof Pair)) return false;
        Pair t = (Pair) that;
        if (!Checks.areEqual(this.first, t.first)) return false;
        if (!Checks.areEqual(this.second, t.second)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Null components hash as 0, and 31 * hash(first) + hash(second) keeps the order of the
        // components in the hash.
        int result = (first == null ? 0 : first.hashCode()) * 31;
        // For example, component hashes 2 and 5 give 2 * 31 + 5 = 67, while the swapped pair gives
        // 5 * 31 + 2 = 157.
        result += (second == null ? 0 : second.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }
}
