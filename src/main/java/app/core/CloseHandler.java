package app.core;

/** A subscription with nothing to close (CancelableSession uses kind 1 when there is no source). */
public final class CloseHandler implements LocationProvider.LocationSubscription {
    public final int kind;

    public CloseHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void close() {
    }
}
