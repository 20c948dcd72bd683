package app.core;

/** The event loop bound to one thread (kotlinx.coroutines BlockingEventLoop). */
public final class ThreadBoundTask extends BaseTask {

    public final Thread thread;

    public ThreadBoundTask(Thread thread) {
        super(thread.getName(), false);
        this.thread = thread;
    }
}
