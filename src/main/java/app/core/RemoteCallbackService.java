/*
 * Binder-backed IPC interface; the Stub is the Binder base, and its Proxy2 wraps a remote binder.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface RemoteCallbackService extends IInterface {
    abstract class Stub extends Binder implements RemoteCallbackService {
        public static final int TRANSACTION_ = 0;

        public static final class Proxy2 implements RemoteCallbackService {
            public IBinder remote;

            @Override
            public IBinder asBinder() { return remote; }
        }
    }
}
