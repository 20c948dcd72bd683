package app.core;

import android.util.Log;

public final class ErrorLog {
    private ErrorLog() {
    }

    public static void logStackTrace(Throwable throwable) {
        Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), throwable);
    }
}
