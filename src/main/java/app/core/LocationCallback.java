package app.core;

import android.location.Location;
import android.location.LocationListener;

/** The location manager's listener for one PlatformLocationSource subscription: hands each fix to the consumer. */
public final class LocationCallback implements LocationListener {
    public final LocationConsumer consumer;

    public LocationCallback(LocationConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onLocationChanged(Location location) {
        consumer.onLocation(location);
    }
}
