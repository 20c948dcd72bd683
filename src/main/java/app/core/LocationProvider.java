package app.core;

/** A source of location fixes (PlatformLocationSource is the Android one); CancelableSession subscribes to it. */
public interface LocationProvider {

    /** Calls callback on each new fix until the subscription is closed. */
    LocationSubscription subscribe(Runnable callback);

    interface LocationSubscription extends AutoCloseable {
    }
}
