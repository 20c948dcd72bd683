package app.core;

import android.util.Log;

/** Logs each report failure under its operation name. */
public final class DefaultErrorReporter implements ErrorReporter {
    @Override
    public void report(String operation, Throwable throwable) {
        Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), operation, throwable);
    }
}
