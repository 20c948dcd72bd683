package app.core;

import java.util.function.LongSupplier;

/** Per-key scanner state made by TypedMapper kind 8; holds the boot clock and the wall clock it reads. */
public final class BleScanner {
    public final LongSupplier elapsed;
    public final LongSupplier wall;

    public BleScanner(LongSupplier elapsed, LongSupplier wall) {
        this.elapsed = elapsed;
        this.wall = wall;
    }
}
