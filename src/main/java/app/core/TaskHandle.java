package app.core;

public final class TaskHandle implements OpWatcher.Handle {
    public final OpWatcher watcher;
    public final long originalInitialDelay;
    public final long period;
    public final OpWatcher.Listener task;
    public final Runnable whenDone;

    public TaskHandle(OpWatcher opWatcher, long j, long j2, OpListener opListener, PendingRequest pendingRequest) {
        this.watcher = opWatcher;
        this.originalInitialDelay = j;
        this.whenDone = opListener;
        this.task = pendingRequest;
        this.period = j2;
    }
}
