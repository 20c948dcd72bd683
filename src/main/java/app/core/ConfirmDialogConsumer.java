package app.core;

import android.app.AlertDialog;

import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * The sync-entries dialog's action: asks to confirm a change to an entry, then applies it in the background
 * (DialogTask mode 2) under the dialog's request id, account and selection.
 */
public final class ConfirmDialogConsumer implements Consumer<SyncManager.SyncEntry> {
    public final MainActivity host;
    public final long requestId;
    public final String account;
    public final TreeSet selection;

    public ConfirmDialogConsumer(MainActivity host, long requestId, String account, TreeSet selection) {
        this.host = host;
        this.requestId = requestId;
        this.account = account;
        this.selection = selection;
    }

    @Override
    public final void accept(SyncManager.SyncEntry entry) {
        UiFactory.showStyledDialog(new AlertDialog.Builder(host)
                .setTitle(entry.app)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        host.runInBackground(new DialogTask(requestId, account, selection, entry, host))),
                false, false);
    }
}
