package app.core;

import android.os.Handler;

/** Holder of the Handler type a RepeatingTask posts itself on. */
public final class CacheCleaner {
    public static final class HandlerHolder {
        public final Handler handler;

        public HandlerHolder(Handler handler) {
            this.handler = handler;
        }
    }
}
