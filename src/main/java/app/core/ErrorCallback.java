package app.core;

/**
 * The failure of a background read posted back to MainActivity. Kind 0: reading support ticket {@code id} (ReadTask)
 * failed; shown unless a newer read of a thread was started since ({@code version}).
 */
public final class ErrorCallback implements Runnable {
    public final MainActivity store;
    public final Exception error;
    public final long version;
    public final long id;
    public final int kind;

    public ErrorCallback(MainActivity store, Exception error, long version, long id, int kind) {
        this.store = store;
        this.error = error;
        this.version = version;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 0) {
            throw new IllegalStateException("kind " + kind);
        }
        if (version == store.ticketVersion) {
            store.showFailure(error, "");
        }
    }
}
