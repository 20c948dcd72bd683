/*
 * Immutable carrier that exposes one fixed timestamp as a Timestamped value.
 */
package app.core;

public final class TimestampHolder implements TimedSource.Timestamped {
    public final long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
