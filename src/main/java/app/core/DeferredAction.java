package app.core;

/**
 * Calls the listener's onItemStarted with the stored payload when run.
 */
public final class DeferredAction implements Runnable {
    public final UriFileLoader.LoadListener owner;
    public final Manifest payload;
    public final int kind;

    public DeferredAction(UriFileLoader.LoadListener listener, Manifest record, int unused) {
        this.kind = unused;
        this.owner = listener;
        this.payload = record;
    }

    @Override
    public final void run() {
        // Every kind value, including unknown ones, makes the same call.
        switch(this.kind) {
            case 0:
                UriFileLoader.LoadListener loadListener0 = this.owner;
                loadListener0.onItemStarted(this.payload);
                return;
            default:
                UriFileLoader.LoadListener loadListener1 = this.owner;
                loadListener1.onItemStarted(this.payload);
                return;
        }
    }
}
