/*
 * Packages a listener, a manifest record and an int so that the listener's onItemStarted callback
 * for that record can run later as a Runnable.
 */
package app.core;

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
        // Kind 0 and every other value make the same onItemStarted call.
        switch(this.kind) {
            case 0:
                this.owner.onItemStarted(this.payload);
                return;
            default:
                this.owner.onItemStarted(this.payload);
                return;
        }
    }
}
