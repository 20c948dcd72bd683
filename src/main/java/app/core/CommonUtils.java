package app.core;

import android.util.Log;

/** Small helpers shared by the SDK copies (payment SDK log, okio socket checks). */
public final class CommonUtils {

    public static void logStackTrace(Throwable throwable) {
        Log.w("CommonUtils", throwable);
    }

    /** An AssertionError Android throws from Socket.getsockname on a closed socket (okio Okio.isAndroidGetsocknameError). */
    public static boolean isGetSockNameFailure(AssertionError error) {
        String message = error.getMessage();
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }
}
