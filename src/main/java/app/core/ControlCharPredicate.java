/*
 * Matches ASCII control code points: 0 through 31 and 127; nothing from 128 upward matches.
 */
package app.core;

import java.util.function.IntPredicate;

public final class ControlCharPredicate implements IntPredicate {
    @Override
    public final boolean test(int codePoint) {
        return codePoint < 32 || codePoint == 127;
    }
}
