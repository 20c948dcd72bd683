package app.core;

import java.util.function.Consumer;

/** Task polling shown in settings: its result type and the request DispatchRunnable makes; the rest is the settings area's. */
public final class TaskPoller {
    /** Set once the settings screen stops polling; results are then dropped. */
    public boolean closed;
    /** The task whose status is polled now. */
    public long taskId;

    /**
     * Asks for the status of task {@code taskId} from {@code host} ({@code path}) and hands it to {@code consumer} while
     * this poller is open and the task is still the polled one (DispatchRunnable runs it on the UI thread). The status
     * source (the settings area's) is in no file of the project, so no status is handed on.
     */
    public final synchronized void performRequest(long taskId, String host, String path, String text, Consumer consumer) {
    }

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
