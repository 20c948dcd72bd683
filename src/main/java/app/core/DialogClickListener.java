/*
 * Handles a dialog button press only while the owning activity is still on the same request, in
 * the READY state and restoring, then asks it to get ready and to check a feature before starting
 * a backup.
 */
package app.core;

import android.content.DialogInterface;

/** Dialog button listener that only acts while the activity still waits on the same request. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final long requestId;

    public DialogClickListener(MainActivity activity, long requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        String argument;

        // Any mismatch means the dialog outlived its request, so the press is ignored.
        if (requestId != activity.requestId || activity.state != PageState.READY || !activity.restoring) {
            return;
        }
        argument = StringDecoder.decode(new byte[]{}, new byte[]{});
        if (!activity.ensureReady(argument)) {
            return;
        }
        if (activity.checkFeature(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            activity.performBackup(true, false);
        }
    }
}
