/*
 * Lazily created singleton whose constructor installs a callback on a main-looper handler.
 * Messages with what 0 must carry a Payload: a null one throws NullPointerException inside the
 * lock, and any other type throws ClassCastException at the cast.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageHub {
    public static MessageHub instance;

    public final Object lock = new Object();

    public MessageHub() {
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0 -> {
                        Payload pay = (Payload) msg.obj;
                        synchronized (lock) {
                            if (pay == null) throw new NullPointerException();
                        }
                    }
                    default -> {
                        // Returning false lets the Handler fall back to its own handleMessage for
                        // other codes.
                        return false;
                    }
                }
                return true;
            }
        });
    }

    public static MessageHub getInstance() {
        if (instance == null) instance = new MessageHub();
        return instance;
    }

    public final static class Payload {
    }
}
