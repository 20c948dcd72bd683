/*
 * Routes each unhandled key event to handler.handleKey, ignoring the view and event, and returns
 * its result as whether the event was consumed.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    public UnhandledKeyListener(ViewHelper.KeyHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent event) {
        return this.handler.handleKey();
    }

    public final ViewHelper.KeyHandler handler;
}
