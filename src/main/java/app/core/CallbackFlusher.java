package app.core;

import java.util.ArrayList;

public final class CallbackFlusher implements Consumer2 {
    public final String key;

    public CallbackFlusher(String k) {
        this.key = k;
    }

    @Override
    public final void accept(Object state) {
        var st = (AuthResult.AuthResultState) state;
        ArrayList<Consumer2<AuthResult.AuthResultState>> pending;
        synchronized (AuthResult.lock) {
            pending = AuthResult.pending.getOrDefault(key, null);
            if (pending == null) return;
            AuthResult.pending.remove(key);
        }
        for (int i = 0; i < pending.size(); i++) pending.get(i).accept(st);
    }
}
