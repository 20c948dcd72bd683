package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches a set of events for its owner: a generation bumped on each change, whether it is active and opened; a
 * stale close (TaskRunnable6) unregisters the owner's listeners. flagsFor gives each event name its own bit.
 */
public final class EventMonitor {
    private static final Map<String, Long> FLAGS = new HashMap<>();

    public final Object lock = new Object();
    public final Object owner;
    public long generation;
    public boolean active;
    public boolean opened;

    public EventMonitor(Object owner) {
        this.owner = owner;
    }

    public static long flagsFor(String name) {
        synchronized (FLAGS) {
            return FLAGS.computeIfAbsent(name, n -> 1L << FLAGS.size());
        }
    }

    public interface Registrar {
        void unregisterAll();
    }

    /** Receives an event: its code and flags. */
    public interface Sink {
        void onEvent(int code, long flags);
    }

    /** A watcher's hold on a monitor: events reach the sink only while the monitor is active at the watcher's generation. */
    public static final class Registration {
        public final EventMonitor monitor;

        public Registration(EventMonitor monitor) {
            this.monitor = monitor;
        }

        public final void dispatch(long token, Sink sink, int code, long flags) {
            synchronized (monitor.lock) {
                if (!monitor.active || monitor.generation != token) {
                    return;
                }
            }
            sink.onEvent(code, flags);
        }
    }
}
