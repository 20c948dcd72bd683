package app.core;

import java.util.function.LongSupplier;

/** The wall clock in epoch milliseconds: ExpiryStore's floor for a deadline, so a set-back boot clock gains nothing. */
public final class ElapsedClock implements LongSupplier {
    @Override
    public long getAsLong() {
        return System.currentTimeMillis();
    }
}
