package app.core;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor device-id service's binder interface (the vendor's AIDL is not in the
 * project): only the local/remote split DeviceIdConnection makes.
 */
public interface DeviceIdInterface extends IInterface {
    abstract class Stub {
        public static int code;

        /** Wraps a remote binder of the service. */
        public static final class Proxy implements DeviceIdInterface {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
