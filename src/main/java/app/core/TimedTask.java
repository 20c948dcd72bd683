/*
 * Runs a wrapped Runnable as a TimedTask2 with a timeout and ValueHolder2 callback, and describes
 * itself by the runnable's class, identity hash, timeout and callback.
 */
package app.core;

public final class TimedTask extends TimedTask2 {
    public final Runnable task;

    public TimedTask(Runnable t, long to, ValueHolder2 c) {
        super(to, c);
        task = t;
    }

    @Override
    public final void run() {
        try {
            // The finally block still runs if the task throws.
            task.run();
        } finally {
            // throws if the callback is null
            callback.getClass();
        }
    }

    @Override
    public final String toString() {
        Runnable r = task;
        return "Task[" + r.getClass().getSimpleName() + "@" + StringDecoder.identityHash(r) + ", " + timeoutMillis + ", " + callback + "]";
    }
}
