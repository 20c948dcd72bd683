/*
 * Declares the JNI entry points of a native library loaded once when the class is initialised,
 * with a few Java methods that give readable names to some of them. Almost every member is a
 * native declaration whose behaviour lives in the library. The Java helpers only forward their
 * arguments and, in two cases, turn the native result into a message or status code. Since loading
 * happens in the static initialiser, no native method can run before the library is in place.
 */
package app.core;

import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class NativeLib {
    static {
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialise, so every later use of it fails too.
        System.loadLibrary(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    // On a failed check the native library version is appended to the message.
    public static String buildMessage(int code, String module, int phase, int errorCode) {
        // d is called once, and its boolean picks one of two decoded messages. Only the false
        // branch makes the extra native call to j9.
        return d(code, module, phase, errorCode) ? StringDecoder.decode(new byte[]{},
                new byte[]{})
                : StringDecoder.decode(new byte[]{},
                new byte[]{}) + j9();
    }

    public static native void e4(long handle);

    public static native boolean q6(int param1, String data, int action, int offset, int length);

    public static native int k0(String data) throws IOException;

    public static native boolean u0(long handle, byte[] buffer);

    public static native String I1l(int cmd, byte[] data, NetworkMonitor session);

    public static native void a0();

    public static native void O0o(String path, byte[] buffer) throws IOException;

    public static native void o(int level);

    public static native long n3(ClassLoader loader);

    public static native boolean o0O(int i, int count, int[] rowData, int[] colData, int[] bufferA, int[] bufferB, long handle);

    public static native boolean p5(String path);

    public static native void j();

    public static native String a(int command, byte[] payload, CameraSessionManager session);

    public static native boolean w2(String module);

    public static native int s(long handle, byte[] buffer, int offset, int length);

    public static native long l1I(Surface surface, int width, int height, int format);

    public static native boolean t9(long handle, int page, int offset, int length, long mode, float[] scaleData);

    public static native void k();

    public static native String p(String data) throws IOException;

    public static native String f(int id, byte[] buffer, PageCache cache);

    public static native String i(int request, byte[] buffer, RequestRouter router, FrameQueue queue);

    public static native int l1(String path);

    public static native String h(int command, byte[] buf, EncryptedCache cache);

    public static native int g(int command, byte[] payload, NativeCommandTarget target);

    public static native void f5(long handle);

    public static native void c2(String path);

    public static native boolean y4(int offset, int length, long timeoutMillis);

    public static native boolean z5(int cmd, long data);

    public static native ParcelFileDescriptor g6();

    public static native String j9();

    public static native void x3(long handle, int offset, String path);

    public static native boolean m2();

    /**
     * This is private, so callers reach it only through check or buildMessage, which pass their
     * four arguments through unchanged.
     */
    private static native boolean d(int code, String module, int phase, int errorCode);

    public static native void l();

    public static native void b1(long code, int category, long timeout);

    public static native boolean r7(long offset, long length, int type, int width, ByteBuffer pos, int limit, int mark, ByteBuffer index, int yStride, int uvRowStride, ByteBuffer uBuffer, int uLimit, int vMark);

    public static boolean check(int code, String module, int phase, int errorCode) {
        return d(code, module, phase, errorCode);
    }

    public static native void m();

    public static native ParcelFileDescriptor h7(byte[] data);

    public static native boolean o4();

    public static native boolean s8(long handle, int id, long param);

    public static native int d3(int index);

    public static native void n();

    public static native int v1(long handle, byte[] buffer, int length);

    public static native int i8();

    public static native void q();

    public static native String e(int page, byte[] buffer, int start, int countHint);

    public static native void r();

    // Java-side names of the engine calls used by the app (the native names are bound by JNI).

    public static int acquireEngine(int rootVersion, byte[] databaseKey, NetworkMonitor engine) {
        // Any non-null string from the native call counts as failure and is thrown away. Only null
        // maps to 0, and anything else maps to -1.
        String failure = I1l(rootVersion, databaseKey, engine);
        return failure == null ? 0 : -1;
    }

    public static void releaseEngine(int rootVersion) {
        // The same integer given to acquireEngine is passed to the native o call, with no state
        // kept on the Java side between the two calls.
        o(rootVersion);
    }

    public static String process(int request, byte[] buffer, RequestRouter router, FrameQueue queue) {
        return i(request, buffer, router, queue);
    }

    /**
     * This and the next two helpers return the native result as is, with no checking or caching in
     * Java.
     */
    public static boolean isIntact() {
        return m2();
    }

    public static long inspectClassLoader(ClassLoader loader) {
        return n3(loader);
    }

    public static int checkFdResult(int fd) {
        return d3(fd);
    }
}
