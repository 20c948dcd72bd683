/*
 * Extends SimplePool so that acquire and release both run under one private lock, which lets
 * several threads share a pool that holds at most maxPoolSize instances. Each call takes the lock
 * for the whole superclass operation.
 */
package app.core;

public final class SynchronizedPool<T> extends androidx.core.util.Pools.SimplePool<T> {
    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }
}
