package app.core;

import android.content.Context;

/** Timed counts reported as analytics events (through HostBridge.reportEvent over the app's Analytics). */
public final class Metrics {
    public final HostBridge reporter;

    public Metrics(HostBridge reporter) {
        this.reporter = reporter;
    }

    public static Metrics getInstance(Context context) {
        return new Metrics(new HostBridge(0, Analytics.getInstance(context)));
    }

    public void trackCount(long start, long end, String eventType, String destination) {
        reporter.reportEvent(start, end, eventType, destination);
    }
}
