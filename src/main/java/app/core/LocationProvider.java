package app.core;

/** A source of location fixes (PlatformLocationSource is the Android one); CancelableSession subscribes to it. */
public interface LocationProvider {

    boolean isAvailable();

    boolean isProviderEnabled(String provider);

    boolean isLocationEnabled();

    LocationRecord getLastKnownLocation(String provider);

    /** Hands each new fix to the consumer until the subscription is closed. */
    LocationSubscription requestUpdates(LocationConsumer consumer);

    /** 0: can't, 1: already in the asked state, 2: the user was sent to the system settings. */
    int requestLocationSettings(boolean enable);

    interface LocationSubscription extends AutoCloseable {
    }
}
