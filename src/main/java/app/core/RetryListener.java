package app.core;

import android.content.DialogInterface;

/**
 * Positive button of the snapshot confirm dialog (DialogClickHandler): while the request still stands, runs the
 * action on the snapshot in the foreground.
 */
public final class RetryListener implements DialogInterface.OnClickListener {
    public final SessionMatcher matcher;
    public final int kind;
    public final SnapshotStore.SnapshotInfo info;

    public RetryListener(SessionMatcher matcher, int kind, SnapshotStore.SnapshotInfo info) {
        this.matcher = matcher;
        this.kind = kind;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (matcher.isSessionValid()) {
            MainActivity.startForegroundAction(matcher.session, matcher.account, null, null, info.snapshotId);
        }
    }
}
