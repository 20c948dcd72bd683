package app.core;

import java.util.function.BooleanSupplier;

// True while the owner's generation and config value still match the captured ones.
public final class ActiveSessionCheck implements BooleanSupplier {

    public final long    expectedId;
    public final Analytics owner;
    public final String  expectedTag;

    public ActiveSessionCheck(long expectedId, Analytics owner, String expectedTag) {
        this.expectedId  = expectedId;
        this.owner = owner;
        this.expectedTag = expectedTag;
    }

    @Override
    public final boolean getAsBoolean() {
        long gen = expectedId;
        boolean r0 = gen == owner.generation.get();
        boolean r1 = r0
                && owner.config != null
                && expectedTag.equals(
                        owner.config.optString(StringDecoder.decode(new byte[]{},
                                new byte[]{})));
        return r1;
    }
}
