/*
 * Holds a watcher, a sequence number, flags and two callbacks as an OpWatcher.Handle; the
 * OpListener is stored as whenDone and the PendingRequest as callback.
 */
package app.core;

public final class TaskHandle implements OpWatcher.Handle {
    public final OpWatcher watcher;
    public final long sequence;
    public final long flags;
    public final OpWatcher.Listener callback;
    public final Runnable whenDone;

    public TaskHandle(OpWatcher opWatcher, long j, long j2, OpListener opListener, PendingRequest pendingRequest) {
        this.watcher = opWatcher;
        this.sequence = j;
        this.whenDone = opListener;
        this.callback = pendingRequest;
        this.flags = j2;
    }
}
