/*
 * Returns true only when the checker has info, its name equals expectedName and the checker
 * reports itself valid; isValid is not called when an earlier test fails.
 */
package app.core;

import java.util.function.BooleanSupplier;

public final class NameMatchCondition implements BooleanSupplier {

    public final Checker source;
    public final String expectedName;

    public NameMatchCondition(Checker source, String expectedName) {
        this.source = source;
        this.expectedName = expectedName;
    }

    @Override
    public final boolean getAsBoolean() {
        CacheResult.Info info = source.getInfo();
        return info != null && expectedName.equals(info.name) && source.isValid();
    }
}
