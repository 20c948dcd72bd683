package app.core;

/**
 * Hands one AppOps change on (AppOpsListener, on the watcher's executor): only while the watch that saw it is still
 * the watcher's current one.
 */
public final class SyncCallbackTask implements Runnable {
    public final OpWatcher watcher;
    public final long sequence;
    public final long flags;
    public final String op;
    public final OpListener whenDone;
    public final PendingRequest callback;

    public SyncCallbackTask(OpWatcher watcher, long sequence, long flags, String op, OpListener whenDone,
            PendingRequest callback) {
        this.watcher = watcher;
        this.sequence = sequence;
        this.flags = flags;
        this.op = op;
        this.whenDone = whenDone;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (watcher.lock) {
            if (watcher.sequence != sequence) {
                return;
            }
        }
        callback.onOpChanged(op, flags);
        whenDone.run();
    }
}
