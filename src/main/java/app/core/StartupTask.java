/*
 * A Runnable whose kind picks one of two startup jobs. Kind 0 fetches the AccountSession for the
 * context and updates its status. Any other kind runs the profile installer routine on a
 * DirectExecutor.
 */
package app.core;

import android.content.Context;

public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        Context c = context;
        switch (kind) {
            default: {
                androidx.profileinstaller.c2.b1(c, new DirectExecutor(), androidx.profileinstaller.c2.a0, false);
                break;
            }
            case 0: {
                // The session is looked up from the stored context each time the task runs.
                AccountSession manager = AccountSession.getInstance(c);
                String status = StringDecoder.decode(new byte[]{},
                        new byte[]{});
                manager.updateStatus(status);
                break;
            }
        }
    }
}
