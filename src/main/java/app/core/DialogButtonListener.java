/*
 * Routes a dialog button press to MainActivity by a fixed action code chosen at construction; the
 * button index passed to onClick is not used.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity host;

    public DialogButtonListener(MainActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity host = this.host;
        // Code 0 restores a backup; any other code sends a fixed command to handleCommand.
        switch (action) {
            case 0: {
                String tag = MainActivity.TAG;
                host.restoreBackup();
                return;
            }
            default: {
                String tag = MainActivity.TAG;
                host.handleCommand(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                return;
            }
        }
    }
}
