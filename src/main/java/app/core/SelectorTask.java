package app.core;

import android.os.SystemClock;

// Kind 4: the app's screens were left: the screen time and the run period so far are reported.
public final class SelectorTask implements Runnable {
    public final int kind;
    public final Analytics analytics;

    public SelectorTask(int kind, Analytics analytics) {
        this.kind = kind;
        this.analytics = analytics;
    }

    @Override
    public final void run() {
        Analytics a = analytics;
        long now = SystemClock.elapsedRealtime();
        a.timeline.commit(now);
        a.timeline.active = false;
        a.timeline.since = now;
        if (a.sessionActive) {
            a.sampler.advanceTo(now);
            a.trackDuration(now, StringDecoder.decode(new byte[]{}, new byte[]{}));
            a.sessionActive = false;
        }
        a.started = false;
    }
}
