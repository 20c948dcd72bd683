/*
 * Exposes one of a MainActivity's flags as a BooleanSupplier: kinds 0 to 4 each read one fixed
 * flag or pair of flags, and any other kind reports true when any of three busy flags is set.
 */
package app.core;

import java.util.function.BooleanSupplier;

// BooleanSupplier that reads one of the owner's flags, selected by kind.
public final class ConditionSupplier implements BooleanSupplier {
    /**
     * Fixed at construction, so an instance always reads the same flags.
     */
    public final int kind;
    public final MainActivity owner;

    public ConditionSupplier(MainActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean getAsBoolean() {
        return switch (kind) {
            case 0 -> owner.config2.state.shown;
            case 1 -> owner.prefs.loading;
            case 2 -> owner.store.listing.loading;
            case 3 -> owner.store.query.include || owner.store.secondaryFilter.sort;
            case 4 -> owner.eventBus.pending;
            default -> owner.busy || owner.submitting || owner.config2.state.blocking;
        };
    }
}
