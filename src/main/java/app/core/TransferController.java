package app.core;

/**
 * A file transfer's controller: the progress of its current copy (HostBridge as CopyProgress.Listener), its latest
 * state and the id of the last state MainActivity handled (each state is handled once: TaskRunnable4), and the
 * subscription that hands states on to a listener.
 */
public final class TransferController {
    public CopyProgress progress;
    public State latestState;
    public long lastHandledId;

    public synchronized void setProgress(CopyProgress progress) {
        this.progress = progress;
    }

    public synchronized State getState() {
        return latestState;
    }

    /** One state of a transfer: its id, whether it is done, and the details of a failure (null if none). */
    public static final class State {
        public final long id;
        public final boolean done;
        public final Object details;

        public State(long id, boolean done, Object details) {
            this.id = id;
            this.done = done;
            this.details = details;
        }
    }

    /** Receives a controller's states (ActivityWrapper for MainActivity). */
    public interface Listener {
    }

    /** A listener's subscription; the callback is cleared when it ends. */
    public static final class Subscription {
        public Listener callback;

        public Subscription(Listener callback) {
            this.callback = callback;
        }
    }
}
