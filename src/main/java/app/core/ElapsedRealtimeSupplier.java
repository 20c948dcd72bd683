/*
 * Supplies SystemClock.elapsedRealtime(), the milliseconds since boot, as a LongSupplier.
 */
package app.core;

import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class ElapsedRealtimeSupplier implements LongSupplier {
    @Override
    public long getAsLong() {
        return SystemClock.elapsedRealtime();
    }
}
