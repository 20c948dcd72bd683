package app.core;

/**
 * Named task of the HTTP/2 connection copies (okhttp3.internal.concurrent.Task) and the per-thread event loop
 * (kotlinx.coroutines EventLoop). Each copy runs through its own hook; every hook returns -1 (do not reschedule).
 */
public abstract class BaseTask {

    public final String name;

    public final boolean cancelable;

    public BaseTask(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    public long execute() {
        return -1L;
    }

    public long runTask() {
        return -1L;
    }

    public long runListener() {
        return -1L;
    }
}
