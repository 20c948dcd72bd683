package app.core;

import java.util.function.Predicate;

/** Argument shape: a length range, both ends included. */
public class LengthPredicate implements Predicate<byte[]> {
    public final int min;
    public final int max;

    public LengthPredicate(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public final boolean test(byte[] args) {
        return args != null && args.length >= min && args.length <= max;
    }
}
