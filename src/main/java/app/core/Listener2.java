/*
 * Dialog click handler whose action depends on kind. Kinds 0 and 1 start a load or a download on a
 * MainActivity. Kind 2 resolves a cached entry against the schedule and either downloads or hands
 * off to a background ConfirmTask. Any other kind runs the target as a Runnable. The target's type
 * must match its kind or the cast fails, and the which argument is ignored.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.Executors;

public final class Listener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public Listener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                String str = MainActivity.TAG;
                ((MainActivity) target).startLoad(null);
                return;
            }
            case 1: {
                String str2 = MainActivity.TAG;
                ((MainActivity) target).beginDownload();
                return;
            }
            case 2: {
                MainActivity session = (MainActivity) target;
                String str3 = MainActivity.TAG;
                // Nothing happens unless the check passes and the session is not already paused.
                // Because paused is set below, further clicks are ignored while that flag stays
                // set.
                if (session.isAllowed(StringDecoder.decode(new byte[]{},
                        new byte[]{})) && !session.paused) {
                    ArtifactSpec item;
                    ConfigParser.Event result;
                    try {
                        // With no eventBus key there is no cache lookup, and SyncUtils.resolve
                        // receives a null item.
                        item = session.eventBus.key != null ? new DiskCache(session).getEntry(session.eventBus.key) : null;
                        result = SyncUtils.resolve(session.config2.schedule, item);
                    } catch (IOException unused) {
                        AppUtils3.showToast(new byte[]{},
                                new byte[]{}, session, Toast.LENGTH_LONG);
                        return;
                    }
                    // No result means a plain download. Otherwise the page re-renders in the
                    // paused state and ConfirmTask runs on the executor thread.
                    if (result == null) {
                        session.beginDownload();
                    } else {
                        session.paused = true;
                        session.renderPage();
                        // The executor is created lazily and reused, so ConfirmTasks run one at a
                        // time in submission order.
                        if (session.executor == null) {
                            session.executor = Executors.newSingleThreadExecutor();
                        }
                        // requestId is captured at click time and handed to ConfirmTask with the
                        // other values.
                        long requestId = session.requestId;
                        boolean matches = StringDecoder.decode(new byte[]{},
                                new byte[]{})
                                .equals(result.category);
                        session.executor.execute(new ConfirmTask(session, requestId, item, result, matches));
                    }
                }
                return;
            }
            default: {
                ((Runnable) target).run();
                return;
            }
        }
    }
}
