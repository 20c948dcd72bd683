/*
 * Handles taps in a chain of snapshot dialogs and in a settings choice, switching on mode. Mode 0
 * takes a tapped index into a list of snapshots and opens a second dialog whose taps go to a new
 * handler in mode 1, sharing the same SessionMatcher and activity. Mode 1 turns the tapped item
 * into a foreground action, a sign-in launch or a retry confirmation for that snapshot. Any other
 * mode reads the SettingsPane's selected key, may log an analytics event, and hands the key to a
 * Consumer.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final Object callback;
    public final Activity activity;
    public final Object data;
    /**
     * Selects the branch in onClick: 0 expects data to be a List of SnapshotInfo, 1 a
     * SnapshotInfo, any other value a SettingsPane; callback must be a SessionMatcher for 0 and 1
     * and a Consumer otherwise, or the casts throw ClassCastException.
     */
    public final int mode;

    public DialogClickHandler(Activity activity, Object data, Object callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.callback = callback;
    }

    /**
     * Fixed to mode 1; the mode 0 branch uses it for the per-snapshot dialog.
     */
    public DialogClickHandler(SessionMatcher callback, SnapshotStore.SnapshotInfo data, Activity activity) {
        this.mode = 1;
        this.callback = callback;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionMatcher accountMatcher;
        SnapshotStore.SnapshotInfo info;
        switch (mode) {
            case 0:
                List snapshots = (List) data;
                // which is the tapped row and must be a valid index into the list, e.g. tapping
                // the third row picks element 2.
                SnapshotStore.SnapshotInfo snapshot = (SnapshotStore.SnapshotInfo) snapshots.get(which);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(snapshot.tag)
                        .setItems(new String[]{}, new DialogClickHandler((SessionMatcher) callback, snapshot, activity))
                        .setNegativeButton(StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}), null);
                UiFactory.showStyledDialog(builder, false, false);
                break;
            case 1:
                accountMatcher = (SessionMatcher) callback;
                info = (SnapshotStore.SnapshotInfo) data;
                // Session validity is checked at tap time, not when the dialog was built, so with
                // an invalid session items 1 and 2 do nothing.
                if (which == 1) {
                    String snapshotId = info.snapshotId;
                    SessionMatcher sessionMatcher = accountMatcher;
                    if (sessionMatcher.isSessionValid()) {
                        String snapActionUrn = StringDecoder.decode(
                                new byte[]{},
                                new byte[]{});
                        MainActivity.startForegroundAction(sessionMatcher.session, sessionMatcher.account, snapActionUrn, null, snapshotId);
                    }
                } else if (which == 2) {
                    String snapshotId = info.snapshotId;
                    SessionMatcher sessionMatcher = accountMatcher;
                    if (sessionMatcher.isSessionValid()) {
                        MainActivity.launchSignIn(sessionMatcher.session, sessionMatcher.account, snapshotId);
                    }
                } else {
                    // Any other item, such as index 0, asks for confirmation first; only the
                    // positive button starts RetryListener for this snapshot, while the negative
                    // one just dismisses.
                    builder = new AlertDialog.Builder(activity)
                            .setTitle(StringDecoder.decode(
                                    new byte[]{},
                                    new byte[]{}))
                            .setMessage(StringDecoder.decode(
                                    new byte[]{},
                                    new byte[]{}))
                            .setNegativeButton(StringDecoder.decode(
                                    new byte[]{},
                                    new byte[]{}), null)
                            .setPositiveButton(StringDecoder.decode(
                                    new byte[]{},
                                    new byte[]{}), new RetryListener(accountMatcher, 0, info));
                    UiFactory.showStyledDialog(builder, false, true);
                }
                break;
            default:
                SettingsPane adapter = (SettingsPane) data;
                String key = adapter.selectedKey;
                // A null key counts as the system choice; tracking runs only for non-null keys
                // that match the decoded pattern.
                boolean isSystem = key == null;
                if (key != null && key.matches(StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}))) {
                    String eventName = StringDecoder.decode(
                            new byte[]{},
                            new byte[]{});
                    JSONObject jsonObject = Analytics.jsonOf(StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            1,
                            StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            key,
                            StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                            isSystem ? StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}) : StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}));
                    Analytics.track(activity, eventName, null, jsonObject);
                }
                ((Consumer) callback).accept(adapter.selectedKey);
                break;
        }
    }
}
