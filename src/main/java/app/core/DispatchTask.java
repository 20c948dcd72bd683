package app.core;

import java.io.IOException;

/**
 * NetworkMonitor's retry (kind 9): writes the snapshot once if a retry is still pending. ActionRunnable2's kind 9
 * does the same; NetworkMonitor can point at it once ActionRunnable2 builds (it needs many other areas' classes).
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        NetworkMonitor monitor = (NetworkMonitor) target;
        synchronized (monitor.lock) {
            if (monitor.retryPending) {
                monitor.retryPending = false;
                if (monitor.isActive() && monitor.store != null) {
                    try {
                        monitor.writeSnapshot();
                    } catch (IOException | RuntimeException e) {
                        // writeSnapshot schedules the next retry.
                    }
                }
            }
        }
    }
}
