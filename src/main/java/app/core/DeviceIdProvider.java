package app.core;

import android.content.Context;

/** A source of the device's advertising id (OAID); AppUtils reads the vivo one. */
public interface DeviceIdProvider {
    String getDeviceId(Context context);
}
