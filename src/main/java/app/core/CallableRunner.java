package app.core;

/** Runs callables (TaskRunnable4 kind 4) inside its backend: begin(generation) before each call, end() after it. */
public final class CallableRunner {
    public interface Backend {
        void begin(long generation);

        void end();
    }

    public final Backend backend;

    public CallableRunner(Backend backend) {
        this.backend = backend;
    }
}
