/*
 * Carries an exception to MainActivity and applies one of three error reactions chosen by kind.
 * Each branch builds its text from a decoded prefix joined to describeError(error). Kind 0 ends
 * syncing and sets the status, kind 1 lets handleException act first, and any other kind clears
 * paused and shows the error.
 */
package app.core;

public final class ErrorTask implements Runnable {
    // Selects which error handler run() performs.
    public final int kind;
    public final MainActivity owner;
    public final Exception error;

    public ErrorTask(MainActivity owner, Exception error, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        Exception error = this.error;
        MainActivity owner = this.owner;
        // Any kind other than 0 or 1 falls to the default branch, so an unexpected value still
        // clears paused and shows the error.
        switch (kind) {
            case 0:
                owner.callbacks2.syncing = false;
                owner.setStatus(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + MainActivity.describeError(error), true, true);
                return;
            case 1:
                String tag = MainActivity.TAG;
                // When handleException returns true, the store and the page are left untouched.
                if (!owner.handleException(error)) {
                    SearchState current = owner.store;
                    // owner.store is reassigned to what withPrimaryFilter returns, given the
                    // current filter's mode, the resolved error message and false; renderPage runs
                    // afterwards so it sees the new store.
                    owner.store = current.withPrimaryFilter(current.primaryFilter.mode,
                            MainActivity.resolveErrorMessage(error,
                                    StringDecoder.decode(new byte[]{},
                                            new byte[]{})), false);
                    owner.renderPage();
                }
                return;
            default:
                owner.paused = false;
                owner.showError(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + MainActivity.describeError(error));
                return;
        }
    }
}
