/*
 * Gives each thread its own BaseTask from a ThreadLocal. The first access on a thread creates a
 * ThreadBoundTask for that thread and stores it, so later calls return the same object.
 */
package app.core;

public final class CurrentThreadHolder {

    public static final ThreadLocal<BaseTask> threadTasks = new ThreadLocal<>();

    public static BaseTask current() {
        ThreadLocal<BaseTask> threadLocal = threadTasks;
        BaseTask threadBoundTask = threadLocal.get();
        if (threadBoundTask == null) {
            threadBoundTask = new ThreadBoundTask(Thread.currentThread());
            threadLocal.set(threadBoundTask);
        }
        return threadBoundTask;
    }
}
