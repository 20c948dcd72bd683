package app.core;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

// A line for analytics (logger, e.g. RequestConsumer) that goes in only while ready holds
// (e.g. ActiveSessionCheck: the same config is still in force); Task kind 0 applies it.
public final class TrackingGate {
    public BooleanSupplier ready;
    public Consumer<String> logger;
}
