package app.core;

/** Argument shape of one exact length. */
public final class ByteLengthPredicate extends LengthPredicate {
    public ByteLengthPredicate(int length) {
        super(length, length);
    }
}
