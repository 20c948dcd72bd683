package app.core;

/**
 * The failure of a background read posted back to MainActivity. Kind 0: reading support ticket {@code id} (ReadTask)
 * failed; shown unless a newer read of a thread was started since ({@code version}). Kind 2: CacheLoadTask could not
 * refresh item {@code id}; while that refresh ({@code version}, MainActivity.deadline) is still current, the item is
 * shown without data and with the error as its message (the way StateUpdateTask shows a missing one).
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

    public ErrorCallback(int kind, long version, long id, MainActivity store, Exception error) {
        this(store, error, version, id, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (version == store.ticketVersion) {
                    store.showFailure(error, "");
                }
                return;
            default:
                if (version == store.deadline) {
                    store.prefs = store.prefs.withCurrentItem(id, null, false, MainActivity.describeError(error));
                    store.renderPage();
                }
                return;
        }
    }
}
