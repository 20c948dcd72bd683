package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

/** Calibration source: tells its subscribers when the calibration changes (CancelableSession). */
public final class Calibration {
    public final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();

    public LocationProvider.LocationSubscription subscribe(Runnable callback) {
        listeners.add(callback);
        return () -> listeners.remove(callback);
    }
}
