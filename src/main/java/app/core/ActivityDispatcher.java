package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The security-verification dispatcher of one API host. Only the members ApiClient calls are here
 * (the verification area adds its queue).
 */
public final class ActivityDispatcher {
    /** Dispatchers with verification pending, by API host. */
    public static final Map<String, ActivityDispatcher> pendingRegistry = new ConcurrentHashMap<>();

    /** Counts completed verifications. */
    public final AtomicInteger sequence = new AtomicInteger();
}
