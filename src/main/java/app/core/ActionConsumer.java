/*
 * Dispatches each accepted value by kind: kind 0 runs it as a Runnable through
 * Analytics.executeLimited, kind 1 appends it as a String to a list.
 */
package app.core;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public ActionConsumer(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((Analytics) this.target).executeLimited((Runnable) obj);
                return;
            case 1:
                ((ArrayList) this.target).add((String) obj);
                return;
            // Every kind other than 0 and 1 lands here, so target must be a SettingsPane for
            // those.
            default:
                ((SettingsPane) this.target).showState((TaskPoller.PollResult) obj);
                return;
        }
    }
}
