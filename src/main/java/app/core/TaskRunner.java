package app.core;

/** Kind-switch Runnable. Kind 6: a UriFileLoader callback, run on the UI thread. */
public final class TaskRunner implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public TaskRunner(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        if (kind == 6) {
            ((Runnable) payload).run();
        }
    }
}
