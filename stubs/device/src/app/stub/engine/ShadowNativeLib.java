/*
 * Stand-in for the native engine library behind app.core.NativeLib (JNI; the library is not in the project and can't be
 * had). A Robolectric shadow, registered in src/test/resources/robolectric.properties, so it answers on the device
 * stand-in and in tests: loading the library is skipped and every native method answers "no engine": commands do
 * nothing and return no data (null), checks answer false (so the integrity check stays in force), reads/writes
 * answer -1, descriptor requests give none. The engine lease (I1l) answers null (no failure) and the fd check (d3) 0,
 * so the callers run. Only the natives the app calls are here.
 */
package app.stub.engine;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = app.core.NativeLib.class, isInAndroidSdk = false)
public final class ShadowNativeLib {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String I1l(int cmd, byte[] data, app.core.NetworkMonitor session) {
        return null;
    }

    @Implementation
    protected static void o(int level) {
    }

    @Implementation
    protected static long n3(ClassLoader loader) {
        return 0L;
    }

    @Implementation
    protected static int s(long handle, byte[] buffer, int offset, int length) {
        return -1;
    }

    @Implementation
    protected static String i(int request, byte[] buffer, app.core.RequestRouter router, app.core.FrameQueue queue) {
        return null;
    }

    @Implementation
    protected static boolean m2() {
        return false;
    }

    @Implementation
    protected static boolean r7(long offset, long length, int type, int width, ByteBuffer pos, int limit, int mark, ByteBuffer index, int yStride, int uvRowStride, ByteBuffer uBuffer, int uLimit, int vMark) {
        return false;
    }

    @Implementation
    protected static int d3(int index) {
        return 0;
    }

    @Implementation
    protected static int v1(long handle, byte[] buffer, int length) {
        return -1;
    }
}
