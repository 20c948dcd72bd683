package app.core;

import android.location.Location;

/** Takes the fixes a LocationProvider delivers. */
public interface LocationConsumer {
    void onLocation(Location location);
}
