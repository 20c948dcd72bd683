package app.core;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Session host;

    public DialogButtonListener(Session host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Session host = this.host;
        switch (action) {
            case 0: {
                String tag = Session.TAG;
                host.restoreBackup();
                return;
            }
            default: {
                String tag = Session.TAG;
                host.handleCommand(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                return;
            }
        }
    }
}
