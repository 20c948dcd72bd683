/*
 * Stand-in for the native engine library behind app.core.NativeLib (JNI; the library is not in the project and can't be
 * had). A Robolectric shadow, registered in src/test/resources/robolectric.properties, so it answers on the device
 * stand-in and in tests: loading the library is skipped and every native method answers "no engine": commands do
 * nothing and return no data (null), checks answer false (so the integrity check stays in force), reads/writes
 * answer -1, descriptor requests give none. The engine lease (I1l) answers null (no failure), the fd check (d3) 0 and
 * the version (j9) "stand-in", so the callers run.
 */
package app.stub.engine;

import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = app.core.NativeLib.class, isInAndroidSdk = false)
public final class ShadowNativeLib {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void e4(long handle) {
    }

    @Implementation
    protected static boolean q6(int param1, String data, int action, int offset, int length) {
        return false;
    }

    @Implementation
    protected static int k0(String data) {
        return -1;
    }

    @Implementation
    protected static boolean u0(long handle, byte[] buffer) {
        return false;
    }

    @Implementation
    protected static String I1l(int cmd, byte[] data, app.core.NetworkMonitor session) {
        return null;
    }

    @Implementation
    protected static void a0() {
    }

    @Implementation
    protected static void O0o(String path, byte[] buffer) {
    }

    @Implementation
    protected static void o(int level) {
    }

    @Implementation
    protected static long n3(ClassLoader loader) {
        return 0L;
    }

    @Implementation
    protected static boolean o0O(int i, int count, int[] rowData, int[] colData, int[] bufferA, int[] bufferB, long handle) {
        return false;
    }

    @Implementation
    protected static boolean p5(String path) {
        return false;
    }

    @Implementation
    protected static void j() {
    }

    @Implementation
    protected static String a(int command, byte[] payload, app.core.CameraSessionManager session) {
        return null;
    }

    @Implementation
    protected static boolean w2(String module) {
        return false;
    }

    @Implementation
    protected static int s(long handle, byte[] buffer, int offset, int length) {
        return -1;
    }

    @Implementation
    protected static long l1I(Surface surface, int width, int height, int format) {
        return 0L;
    }

    @Implementation
    protected static boolean t9(long handle, int page, int offset, int length, long mode, float[] scaleData) {
        return false;
    }

    @Implementation
    protected static void k() {
    }

    @Implementation
    protected static String p(String data) {
        return null;
    }

    @Implementation
    protected static String f(int id, byte[] buffer, app.core.PageCache cache) {
        return null;
    }

    @Implementation
    protected static String i(int request, byte[] buffer, app.core.RequestRouter router, app.core.FrameQueue queue) {
        return null;
    }

    @Implementation
    protected static int l1(String path) {
        return -1;
    }

    @Implementation
    protected static String h(int command, byte[] buf, app.core.EncryptedCache cache) {
        return null;
    }

    @Implementation
    protected static int g(int command, byte[] payload, app.core.NativeCommandTarget target) {
        return -1;
    }

    @Implementation
    protected static void f5(long handle) {
    }

    @Implementation
    protected static void c2(String path) {
    }

    @Implementation
    protected static boolean y4(int offset, int length, long timeoutMillis) {
        return false;
    }

    @Implementation
    protected static boolean z5(int cmd, long data) {
        return false;
    }

    @Implementation
    protected static ParcelFileDescriptor g6() {
        return null;
    }

    @Implementation
    protected static String j9() {
        return "stand-in";
    }

    @Implementation
    protected static void x3(long handle, int offset, String path) {
    }

    @Implementation
    protected static boolean m2() {
        return false;
    }

    @Implementation
    protected static boolean d(int code, String module, int phase, int errorCode) {
        return false;
    }

    @Implementation
    protected static void l() {
    }

    @Implementation
    protected static void b1(long code, int category, long timeout) {
    }

    @Implementation
    protected static boolean r7(long offset, long length, int type, int width, ByteBuffer pos, int limit, int mark, ByteBuffer index, int yStride, int uvRowStride, ByteBuffer uBuffer, int uLimit, int vMark) {
        return false;
    }

    @Implementation
    protected static void m() {
    }

    @Implementation
    protected static ParcelFileDescriptor h7(byte[] data) {
        return null;
    }

    @Implementation
    protected static boolean o4() {
        return false;
    }

    @Implementation
    protected static boolean s8(long handle, int id, long param) {
        return false;
    }

    @Implementation
    protected static int d3(int index) {
        return 0;
    }

    @Implementation
    protected static void n() {
    }

    @Implementation
    protected static int v1(long handle, byte[] buffer, int length) {
        return -1;
    }

    @Implementation
    protected static int i8() {
        return 0;
    }

    @Implementation
    protected static void q() {
    }

    @Implementation
    protected static String e(int page, byte[] buffer, int start, int countHint) {
        return null;
    }

    @Implementation
    protected static void r() {
    }
}
