package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The security-verification dispatcher of one API host. Only the members ApiClient calls are here
 * (the verification area starts what {@link #current} asks for).
 */
public final class ActivityDispatcher {
    /** Dispatchers with verification pending, by API host. */
    public static final Map<String, ActivityDispatcher> pendingRegistry = new ConcurrentHashMap<>();

    /** Counts completed verifications. */
    public final AtomicInteger sequence = new AtomicInteger();

    /** Requests waiting for a verification, by the token they carry, oldest first. */
    public final LinkedHashMap<String, PendingRequest> queue = new LinkedHashMap<>();

    /** All queued requests of all hosts, by token. */
    public static final Map<String, PendingRequest> tokenIndex = new ConcurrentHashMap<>();

    /** The request whose verification runs now. */
    public PendingRequest current;

    /** Makes the oldest queued request the current one when none is running. */
    public final void startNextRequest() {
        if (current == null && !queue.isEmpty()) {
            current = queue.values().iterator().next();
        }
    }

    public static void removeRequest(ActivityDispatcher dispatcher, PendingRequest request) {
        dispatcher.queue.remove(request.token);
        tokenIndex.remove(request.token);
        if (dispatcher.current == request) {
            dispatcher.current = null;
            dispatcher.startNextRequest();
        }
    }

    /** Calls waiting for one token's verification; {@code id} is when it was queued. */
    public static final class PendingRequest {
        public final ActivityDispatcher dispatcher;
        public final String token;
        public final long id;
        public final List<CompletableFuture<Boolean>> futures = new ArrayList<>();

        public PendingRequest(ActivityDispatcher dispatcher, ExpiringToken token, long id) {
            this.dispatcher = dispatcher;
            this.token = token.token;
            this.id = id;
        }

        /** Hands the verification result to every waiting call. */
        public final void complete(boolean verified) {
            for (CompletableFuture<Boolean> future : new ArrayList<>(futures)) {
                future.complete(verified);
            }
        }
    }
}
