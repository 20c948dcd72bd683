/*
 * Immutable holder of two possibly null values with value equality. Two pairs are equal when both
 * parts match via Checks.areEqual, hashing combines the parts as 31 times the first hash plus the
 * second hash, with null counting as 0, and the text form is "(first, second)".
 */
package app.core;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;
        Pair<?, ?> pair = (Pair<?, ?>) other;
        if (!Checks.areEqual(this.first, pair.first)) return false;
        return Checks.areEqual(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        int secondHash = 0;
        A a = this.first;
        // For example, part hashes 2 and 5 give 2 * 31 + 5 = 67; a null first gives just the
        // second hash.
        int firstHash = (a == null ? 0 : a.hashCode()) * 31;
        B b = this.second;
        if (b != null) {
            secondHash = b.hashCode();
        }
        return firstHash + secondHash;
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
