package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the threads of BackgroundExecutor's pool. */
public final class BackgroundThreadFactory implements ThreadFactory {

    public final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "background-" + count.getAndIncrement());
    }
}
