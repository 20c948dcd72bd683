/*
 * Runs background work on one shared thread pool that the first execute call creates under
 * double-checked locking on the class. The pool has 4 core and 32 max threads, and all of them may
 * expire after 2 seconds idle. Because the queue is unbounded, the pool never starts more than the
 * four core threads, and extra tasks wait in the queue.
 */
package app.core;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutor {
    /**
     * Stays null until execute first runs; after that every task goes to this one pool.
     */
    public static ThreadPoolExecutor executor;

    static {
        try {
            ThreadPoolExecutor threadPoolExecutor = executor;
            if (threadPoolExecutor != null) {
                threadPoolExecutor.allowCoreThreadTimeOut(true);
            }
        } catch (Throwable th) {
            CommonUtils.logStackTrace(th);
        }
    }

    public static void execute(Runnable r) {
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                // This is checked again inside the lock so two threads that both pass the outer
                // check create only one pool.
                if (executor == null) {
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(4, 32, 2L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new BackgroundThreadFactory());
                    executor = threadPoolExecutor;
                    threadPoolExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        executor.execute(r);
    }
}
