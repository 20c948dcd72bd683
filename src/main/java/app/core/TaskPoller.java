package app.core;

/** Task polling shown in settings. Here only its result type; the polling itself is joined by the settings area. */
public final class TaskPoller {
    /** Set once the settings screen stops polling; results are then dropped. */
    public boolean closed;
    /** The task whose status is polled now. */
    public long taskId;

    /** A status line: where it comes from, its text, and whether the task is still running. */
    public static final class PollResult {
        public final String host;
        public final String text;
        public final boolean active;

        public PollResult(String host, String text, boolean active) {
            this.host = host;
            this.text = text;
            this.active = active;
        }
    }
}
