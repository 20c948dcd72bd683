package app.core;

/** Argument shapes by kind: 0 = 20..4116, 1 = 20, 2 = 8 bytes. */
public final class KindPredicate extends LengthPredicate {
    public KindPredicate(int kind) {
        super(kind == 2 ? 8 : 20, kind == 0 ? 4116 : kind == 1 ? 20 : 8);
    }
}
