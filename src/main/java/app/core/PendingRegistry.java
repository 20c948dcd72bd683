package app.core;

import java.util.HashMap;

/**
 * The run sessions granted to the app, by key: the claims of each session's signed token (DeferredUploadTask gets
 * them behind the account and run leases, DispatchRunnable registers them before it opens the player). PlayerActivity
 * shows a session only while its claims are registered.
 */
public final class PendingRegistry {
    /** Held while a run session is asked for, so that one key starts one session at a time. */
    public static final Object pendingLock = new Object();
    public static final HashMap<String, TokenVerifier.Claims> sessions = new HashMap<>();

    private PendingRegistry() {
    }

    public static void register(String key, TokenVerifier.Claims claims) {
        synchronized (sessions) {
            sessions.put(key, claims);
        }
    }

    /** Drops the session of {@code key} (its player could not be opened at {@code time}). */
    public static void unregister(long time, String key) {
        synchronized (sessions) {
            sessions.remove(key);
        }
    }

    /** Whether a run session was granted (and its player not given up). */
    public static boolean hasSessions() {
        synchronized (sessions) {
            return !sessions.isEmpty();
        }
    }
}
