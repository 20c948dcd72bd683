/*
 * Creates threads that all carry the same given name, with no counter appended, each set to
 * maximum priority.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;

    public NamedThreadFactory(final String name) {

        namePrefix = name;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(runnable, namePrefix);
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
}
