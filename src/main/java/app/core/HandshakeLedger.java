package app.core;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Ledger of the local token handshake: the newest tenant per owner, the owner and tenant this
 * broker serves, the highest counter seen and the client keys already presented. A request is
 * accepted only for that owner and tenant, with a counter not below the highest one seen and a key
 * not presented before.
 */
public final class HandshakeLedger {
    public final Map<String, Long> responses = new HashMap<>();
    public String etag;
    public long sequence;
    public long highWater;
    public final HashSet<String> recentKeys = new HashSet<>();

    public static final class Request {
        public final int op;
        public final String owner;
        public final long tenant;
        public final byte[] key;
        public final long counter;
        public final long expiresAt;
        public final long now;
        public final long extra;
        public final byte[] frame;

        public Request(int op, String owner, long tenant, byte[] key, long counter, long expiresAt, long now,
                       long extra, byte[] frame) {
            this.op = op;
            this.owner = owner;
            this.tenant = tenant;
            this.key = key.clone();
            this.counter = counter;
            this.expiresAt = expiresAt;
            this.now = now;
            this.extra = extra;
            this.frame = frame;
        }
    }

    public static final class Verdict {
        public final boolean accepted;

        public Verdict(boolean accepted) {
            this.accepted = accepted;
        }
    }

    public synchronized Verdict evaluate(Request req) {
        boolean accepted = req.owner.equals(etag)
                && req.tenant == sequence
                && req.counter >= highWater
                && recentKeys.add(Base64.getEncoder().encodeToString(req.key));
        if (accepted) {
            highWater = req.counter;
        }
        return new Verdict(accepted);
    }
}
