/*
 * Handles a dialog button press in one of two ways chosen by the constructor: it either records an
 * analytics event whose value depends on flag and then runs a Runnable, or hands a String target
 * and the flag to MainActivity.startTransfer. The dialog and which arguments are ignored.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;

public final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
    // 0: log the event and run the target; 1: start a transfer on MainActivity.
    public final int kind;
    public final Activity activity;
    public final boolean flag;
    public final Object target;

    /**
     * Sets kind 0; target must be a Runnable, since onClick casts it to one.
     */
    public ConfirmClickListener3(Activity activity, boolean flag, Runnable target) {
        this.kind = 0;
        this.activity = activity;
        this.flag = flag;
        this.target = target;
    }

    /**
     * Sets kind 1; the activity is a MainActivity and target a String, matching the casts in the
     * default branch.
     */
    public ConfirmClickListener3(MainActivity activity, String target, boolean flag) {
        this.kind = 1;
        this.activity = activity;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean flag = this.flag;
        Object target = this.target;
        Activity activity = this.activity;
        // Any kind other than 0 takes the transfer branch.
        switch (kind) {
            case 0:
                Analytics.trackEvent(activity,
                        StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                        StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                        flag
                                ? StringDecoder.decode(new byte[]{},
                                        new byte[]{})
                                : StringDecoder.decode(new byte[]{},
                                        new byte[]{}),
                        null);
                ((Runnable) target).run();
                return;
            default:
                String logTag = MainActivity.TAG;
                ((MainActivity) activity).startTransfer((String) target, flag);
                return;
        }
    }
}
