package app.core;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Logs an analytics line only while its session check holds (Task kind 0). */
public final class TrackingGate {
    public final BooleanSupplier ready;
    public final Consumer<String> logger;

    public TrackingGate(BooleanSupplier ready, Consumer<String> logger) {
        this.ready = ready;
        this.logger = logger;
    }
}
