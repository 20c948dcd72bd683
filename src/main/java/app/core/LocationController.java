package app.core;

import java.util.EnumMap;
import java.util.Map;

/** Holds the location providers by source, the source in use and the calibration source (CancelableSession). */
public final class LocationController {
    public final Map<ConnState, LocationProvider> providers = new EnumMap<>(ConnState.class);
    public ConnState currentSource = ConnState.DISCONNECTED;
    public Calibration cache;
    public boolean enabled;

    public synchronized boolean isEnabled() {
        return enabled;
    }
}
