package app.core;

/** A scheduler task with its submission time and context (kotlinx.coroutines.scheduling Task). */
public abstract class TimedTask2 implements Runnable {

    public long timeoutMillis;

    public ValueHolder2 callback;

    public TimedTask2(long timeoutMillis, ValueHolder2 callback) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }
}
