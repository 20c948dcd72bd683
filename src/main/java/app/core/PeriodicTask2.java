/*
 * Wraps a ScheduledExecutorService task that runs TaskCommand(6, this) repeatedly, with callbacks
 * and errorHandler kept for that command. start may be called many times but schedules only once.
 * close is one-way. After close, start throws.
 */
package app.core;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class PeriodicTask2 implements AutoCloseable {
    public final Callback callbacks;
    public final ScheduledExecutorService executor;
    public final Consumer<Exception> errorHandler;
    public ScheduledFuture<?> pendingTask;
    public boolean closed;
    public boolean running;

    public PeriodicTask2(HostBridge callbacks, ScheduledExecutorService executor, ErrorReporter errorHandler) {
        if (executor == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.executor = executor;
        this.callbacks = callbacks;
        this.errorHandler = errorHandler;
    }

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }

        closed = true;

        Future task = this.pendingTask;
        if (task != null) {
            task.cancel(false);
        }

        this.pendingTask = null;
    }

    // Schedules the task once, right away and then every second.
    public synchronized void start() {
        if (closed) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Fixed delay means each one-second gap is counted from the end of the previous run, so
        // runs never overlap.
        if (pendingTask == null) {
            pendingTask = executor.scheduleWithFixedDelay(new TaskCommand(6, this), 0L, 1L, TimeUnit.SECONDS);
        }
    }

    /**
     * Marker type with no methods, used as the type of the callbacks field.
     */
    public interface Callback {
    }
}
