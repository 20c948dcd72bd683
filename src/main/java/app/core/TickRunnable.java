package app.core;

// Kind 1: the analytics heartbeat, run every second once a config is applied.
public final class TickRunnable implements Runnable {
    public final int kind;
    public final Analytics analytics;

    public TickRunnable(Analytics analytics, int kind) {
        this.kind = kind;
        this.analytics = analytics;
    }

    @Override
    public final void run() {
        try {
            analytics.tick();
        } catch (Exception ignored) {
        }
    }
}
