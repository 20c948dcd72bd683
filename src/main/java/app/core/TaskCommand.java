package app.core;

/**
 * Runnables of several owners chosen by kind: 6 is one tick of a PeriodicTask2 (while it is open it counts as
 * running; a failure goes to its error handler).
 */
public final class TaskCommand implements Runnable {
    public final int kind;
    public final Object target;

    public TaskCommand(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                PeriodicTask2 task = (PeriodicTask2) target;
                try {
                    synchronized (task) {
                        task.running = !task.closed;
                    }
                } catch (RuntimeException e) {
                    task.errorHandler.accept(e);
                }
                break;
            }
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
