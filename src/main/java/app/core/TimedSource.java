package app.core;

/** Holder of the type for values that carry a timestamp (TimestampHolder). */
public final class TimedSource {
    public interface Timestamped {
    }
}
