package app.core;

/** Argument shapes by kind: 0 = one int (4 bytes), 1 = three ints (12 bytes). */
public final class PacketValidator extends LengthPredicate {
    public PacketValidator(int kind) {
        super(kind == 0 ? 4 : 12, kind == 0 ? 4 : 12);
    }
}
