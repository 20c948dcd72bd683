package app.core;

/**
 * Kind 2: CacheLoadTask could not refresh one item; while that refresh ({@code sequence}, MainActivity.deadline) is
 * still current, the item is shown without data and with the error as its message (the way StateUpdateTask shows a
 * missing one). (ReadTask's kind 0 form, for support tickets, is not here.)
 */
public final class ErrorCallback implements Runnable {
    public final int kind;
    public final long sequence;
    public final long itemId;
    public final MainActivity owner;
    public final Exception error;

    public ErrorCallback(int kind, long sequence, long itemId, MainActivity owner, Exception error) {
        this.kind = kind;
        this.sequence = sequence;
        this.itemId = itemId;
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        if (kind != 2) {
            throw new IllegalStateException("kind " + kind);
        }
        if (sequence != owner.deadline) {
            return;
        }
        owner.prefs = owner.prefs.withCurrentItem(itemId, null, false, MainActivity.describeError(error));
        owner.renderPage();
    }
}
