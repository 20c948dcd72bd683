/*
 * Click handler that sends an action to a Store.
 */
package app.core;

import android.view.View;

public final class PrimaryClickListener implements View.OnClickListener {
    public final int mode;
    public final Store host;

    public PrimaryClickListener(Store store, int i) {
        this.mode = i;
        this.host = store;
    }

    @Override
    public final void onClick(View view) {
        Store store = this.host;
        switch (this.mode) {
            case 0:
                // For mode 0 and every other mode, the same decoded action string is sent with two
                // null arguments.
                store.performAction(StringDecoder.decode(new byte[]{}, new byte[]{}), null, null);
                return;
            default:
                store.performAction(StringDecoder.decode(new byte[]{}, new byte[]{}), null, null);
                return;
        }
    }
}
