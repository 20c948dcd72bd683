/*
 * Consumer that takes the callback list pending under its key, removing it from AuthResult.pending
 * while holding AuthResult.lock, then passes the given state to each callback in order.
 */
package app.core;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class CallbackFlusher implements Consumer {
    public final String key;

    public CallbackFlusher(String k) {
        this.key = k;
    }

    @Override
    public final void accept(Object state) {
        var st = (AuthResult.AuthResultState) state;
        ArrayList<Consumer<AuthResult.AuthResultState>> pending;
        synchronized (AuthResult.lock) {
            pending = AuthResult.pending.getOrDefault(key, null);
            if (pending == null) return;
            AuthResult.pending.remove(key);
        }
        // Runs outside the lock; because the list was already removed, a second flush for the same
        // key finds null and returns.
        for (int i = 0; i < pending.size(); i++) pending.get(i).accept(st);
    }
}
