package app.core;

import android.app.AlertDialog;
import android.os.Handler;

/** A shown dialog and the handler its timed message (what 1) goes through; DialogDismisser closes both. */
public final class DialogHolder {
    public AlertDialog dialog;
    public final Handler handler;

    public DialogHolder(Handler handler) {
        this.handler = handler;
    }
}
