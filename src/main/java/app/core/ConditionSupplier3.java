/*
 * Answers one of three yes/no questions about a MainActivity, chosen by kind. Kind 0 is true when
 * buffering with fewer queue items than the saved position, kind 1 reads the shuffle flag, and any
 * other kind reads the runtime ready status.
 */
package app.core;

import java.util.function.BooleanSupplier;

public final class ConditionSupplier3 implements BooleanSupplier {
    public final int kind;
    public final MainActivity owner;

    public ConditionSupplier3(MainActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0: {
                MainActivity session = owner;
                MediaSessionState prefs = session.prefs;
                return prefs.buffering && prefs.queueItems.size() < session.prefs.position;
            }
            case 1:
                return owner.prefs.shuffled;
            default:
                return owner.config2.runtime.status.ready;
        }
    }
}
