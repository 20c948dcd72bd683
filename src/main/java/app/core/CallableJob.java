package app.core;

import java.util.concurrent.CompletableFuture;

/**
 * One callable run by a CallableRunner (TaskRunnable4 kind 4): its future ({@link #TaskThread}), its state flags and
 * the ids it holds (one while {@link #seqNumber}, all while {@link #seqNumbers}), guarded by the job itself.
 */
public final class CallableJob {
    public interface Ids {
        void releaseOne();

        void releaseAll();
    }

    public final CompletableFuture<Object> TaskThread = new CompletableFuture<>();
    public final long generation;
    public final Ids ids;
    public boolean cancelled;
    public boolean detached;
    public boolean failed;
    public boolean seqNumber;
    public boolean seqNumbers;

    public CallableJob(long generation, Ids ids) {
        this.generation = generation;
        this.ids = ids;
    }

    public final void complete(Object value) {
        TaskThread.complete(value);
    }
}
