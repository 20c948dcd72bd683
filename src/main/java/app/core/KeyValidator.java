package app.core;

/** Argument shapes of a key-carrying request, by kind: 0 = 4..8, 1 = 9..136, 2 = 9..261, 3 = 9..72 bytes. */
public final class KeyValidator extends LengthPredicate {
    public KeyValidator(int kind) {
        super(kind == 0 ? 4 : 9, kind == 0 ? 8 : kind == 1 ? 136 : kind == 2 ? 261 : 72);
    }
}
