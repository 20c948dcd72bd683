package app.core;

import android.util.Log;

/** Stand-in for the payment SDK's event log (the SDK is not served): writes the event to the device log. */
public final class EventLog {
    public static void log(ReportContext context, String category, String event, String detail) {
        Log.w(category, event + ": " + detail);
    }
}
