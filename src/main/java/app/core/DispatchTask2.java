package app.core;

// Kind 3: runs an analytics task queued by Analytics.executeLimited unless the generation moved
// on since (the config was dropped), and gives its permit back.
public final class DispatchTask2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final long generation;
    public final Object task;

    public DispatchTask2(Object owner, long generation, Object task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.task = task;
    }

    @Override
    public final void run() {
        Analytics analytics = (Analytics) owner;
        try {
            if (generation == analytics.generation.get()) {
                ((Runnable) task).run();
            }
        } finally {
            analytics.permits.release();
        }
    }
}
