package app.core;

import android.os.SystemClock;

// Kind 0: tracking of the current key stops (its period is reported and its state file dropped).
public final class AnalyticsTask implements Runnable {
    public final int kind;
    public final Analytics analytics;

    public AnalyticsTask(Analytics analytics, int kind) {
        this.kind = kind;
        this.analytics = analytics;
    }

    @Override
    public final void run() {
        analytics.endSession(SystemClock.elapsedRealtime());
    }
}
