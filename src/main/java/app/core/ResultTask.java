package app.core;

/**
 * Kind 4: PagedLoadTask's list load failed; while that load ({@code sequence}, MainActivity.deadline) is still the
 * current one, the list keeps what it had and the screen shows the error.
 * (DispatchRunnable's kind 3 form, with a Choices.ChoiceItem, belongs to the run-session area and is not here.)
 */
public final class ResultTask implements Runnable {
    public final MainActivity owner;
    public final Exception error;
    public final long sequence;
    public final int kind;

    public ResultTask(MainActivity owner, Exception error, long sequence, int kind) {
        this.owner = owner;
        this.error = error;
        this.sequence = sequence;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 4) {
            throw new IllegalStateException("kind " + kind);
        }
        if (sequence != owner.deadline) {
            return;
        }
        MediaSessionState prefs = owner.prefs;
        owner.prefs = prefs.withQueue(prefs.queueItems, prefs.currentIndex, prefs.position, false, true,
                MainActivity.describeError(error));
        owner.showFailure(error, "");
    }
}
