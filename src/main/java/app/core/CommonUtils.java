package app.core;

import android.util.Log;

/** Small helpers shared by the SDK copies (payment SDK log, okio socket checks). */
public final class CommonUtils {

    /** Checks a mini program name before MiniAppLauncher hands it to WeChat: it must not be empty. */
    public static void checkName(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("empty name");
        }
    }

    /** The undispatched completion up the callback chain of {@code callback}: none, as the app makes none. */
    public static UndispatchedCompletion updateUndispatchedCompletion(ResultCallback callback, Container context) {
        return null;
    }

    public static void logStackTrace(Throwable throwable) {
        ErrorLog.logStackTrace(throwable);
    }

    /** The payment SDK's debug log line (tag, message). */
    public static void flushPending(String tag, String message) {
        Log.d(tag, message);
    }

    /** An AssertionError Android throws from Socket.getsockname on a closed socket (okio Okio.isAndroidGetsocknameError). */
    public static boolean isGetSockNameFailure(AssertionError error) {
        String message = error.getMessage();
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }

    /** Whether {@code url} is on the origin {@code origin} (same scheme, host and port). */
    public static boolean isSameRecord(String url, String origin) {
        if (url == null || origin == null) {
            return false;
        }
        okhttp3.HttpUrl target = okhttp3.HttpUrl.parse(url);
        okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(origin);
        return target != null && base != null && target.scheme().equals(base.scheme())
                && target.host().equals(base.host()) && target.port() == base.port();
    }
}
