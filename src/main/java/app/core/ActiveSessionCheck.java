/*
 * Acts as a boolean staleness test: it captures an expected generation and tag, and each call
 * compares them against the live state of an Analytics owner.
 */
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
        // Short-circuits left to right, so a generation mismatch or a null config returns false
        // without reading the config; expectedTag must be non-null because equals is called on it.
        return expectedId == owner.generation.get()
                && owner.config != null
                && expectedTag.equals(
                        owner.config.optString(StringDecoder.decode(new byte[]{},
                                new byte[]{})));
    }
}
