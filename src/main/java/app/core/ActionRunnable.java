package app.core;

/**
 * UI steps of the sync-entries dialog (DialogTask): kind 2 (its neutral button) reloads the page; kind 3 (an entry
 * change applied) closes the dialog first, since it shows the old entries.
 */
public final class ActionRunnable implements Runnable {
    public final MainActivity host;
    public final int kind;

    public ActionRunnable(MainActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3 && host.dialog2 != null) {
            host.dialog2.dismiss();
            host.dialog2 = null;
        }
        host.requestPage(true, false);
    }
}
