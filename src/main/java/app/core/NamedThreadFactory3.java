/*
 * Creates daemon threads named from decoded text, the stored priority number and a per-runner
 * counter.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory3 implements ThreadFactory {
    public final EncryptedCache.TaskRunner pool;
    public final int priority;

    public NamedThreadFactory3(EncryptedCache.TaskRunner pool, int priority) {
        this.pool = pool;
        this.priority = priority;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        EncryptedCache.TaskRunner runner = this.pool;
        int poolIndex = this.priority;
        // Fails with NullPointerException here if the pool is null, before any thread is built.
        runner.getClass();
        // The counter increments for each new thread, so successive threads from one runner get
        // numbers 1, 2, 3 and so on.
        StringBuilder name = (new StringBuilder()).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(poolIndex).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(runner.taskCounter.incrementAndGet());
        Thread thread = new Thread(runnable, name.toString());
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    }
}
