package app.common;

import java.io.Serializable;

import util.Checks;

public final class Pair implements Serializable {

    public final Object A;
    public final Object B;

    public Pair(Object a, Object b) {
        this.A = a;
        this.B = b;
    }

    @Override
    public final boolean equals(Object that) {
        if (this == that) return true;
        // Components are compared in order, so (a, b) equals (b, a) only when a matches b.
        if (!(that instanceof Pair)) return false;
        Pair t = (Pair) that;
        if (!Checks.areEqual(this.A, t.A)) return false;
        if (!Checks.areEqual(this.B, t.B)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Null components hash as 0, and 31 * hash(A) + hash(B) keeps the order of the components
        // in the hash.
        int result = (A == null ? 0 : A.hashCode()) * 31;
        result += (B == null ? 0 : B.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "(" + A + ", " + B + ")";
    }
}
