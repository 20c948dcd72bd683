/*
 * Static registry of result listeners: subscribe wraps a listener in a Subscription and appends it
 * to the shared list, and closing that Subscription removes it and drops its listener. Both paths
 * lock the EventDispatcher class monitor, so list changes never interleave.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class EventDispatcher {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ArrayList subscribers = new ArrayList<>();
    public static final HashMap registry = new HashMap<>();

    public static synchronized Subscription subscribe(Listener listener) {
        // A null listener throws before any Subscription is created or added.
        Objects.requireNonNull(listener);
        Subscription subscription = new Subscription();
        subscription.listener = listener;
        subscribers.add(subscription);
        return subscription;
    }

    public static final class Subscription implements AutoCloseable {
        public Listener listener;

        @Override
        public final void close() {
            synchronized (EventDispatcher.class) {
                // Closing twice has no further effect: the second remove finds nothing and the
                // listener is already null.
                subscribers.remove(this);
                listener = null;
            }
        }
    }

    public interface Listener {
        void onResult(UpdateStatus result);
    }
}
