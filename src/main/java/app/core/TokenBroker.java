/*
 * Issues short-lived single-use tokens and redeems them for a signed record, with parse
 * dispatching binary frames to issue or redeem by code. The constructor validates the owner and
 * lifetime and records them in a HandshakeLedger. issue checks a 40-byte frame, gets ledger
 * approval, draws a random 16-byte key, stores it in entries and returns it in a reply frame.
 * redeem checks a frame that echoes the reply's fields, gets ledger approval again, removes the
 * entry and signs the payload with the NonceSigner.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.function.LongSupplier;

public final class TokenBroker implements FrameDecoder {
    /**
     * Holds an issued key with its token id and its monotonic expiry; the key is copied so later
     * changes to the caller's array cannot alter it.
     */
    public static final class Entry {
        public final byte[] key;
        public final long initialCounter;
        public final long abort;

        public Entry(byte[] key, long initialCounter, long abort) {
            this.key = Arrays.copyOf(key, key.length);
            this.initialCounter = initialCounter;
            this.abort = abort;
        }
    }

    /**
     * Raw map from the unpadded URL-safe Base64 form of each key to its Entry. issue adds only
     * when no unexpired entry remains, so the map holds at most one entry after each issue.
     */
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final NonceSigner issuer;
    public final LongSupplier monotonicTime;
    public final String ownerId;
    public final long lifetime;
    public final Clock clock;

    public final HandshakeLedger ledger = new HandshakeLedger();
    public final SecureRandom random = new SecureRandom();


    public TokenBroker(long lifetime, String ownerId) {
        Clock clock = Clock.systemUTC();
        ElapsedRealtimeSupplier u = new ElapsedRealtimeSupplier();
        if (ownerId == null
                ||
                ownerId.length() == 0
                || lifetime <= 0
                || clock == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {},
                    new byte[] {}));
        }
        this.ownerId = ownerId;
        this.lifetime = lifetime;
        this.clock = clock;
        this.monotonicTime = u;

        // The checks run again under the ledger's lock alongside the ledger update; the owner id
        // is also limited to 48 characters and must match the pattern.
        synchronized (ledger) {
            if (ownerId.length() == 0
                    || ownerId.length() > 48
                    ||
                    !ownerId.matches(StringDecoder.decode(new byte[] {},
                            new byte[] {})
                    )) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {},
                        new byte[] {}));
            }
            if (lifetime <= 0) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {},
                        new byte[] {}));
            }
            // A known owner needs a strictly larger lifetime than its stored one (after 5 is
            // stored, 5 fails and 6 passes), and a new owner is refused once 4096 owners are
            // recorded.
            Long lastServer = ledger.responses.get(ownerId);
            if (lastServer != null && lifetime <= lastServer) {
                throw new IllegalStateException(StringDecoder.decode(new byte[] {},
                        new byte[] {}));
            }
            if (lastServer == null
                    && ledger.responses.size() >= 4096) {
                throw new IllegalStateException(StringDecoder.decode(new byte[] {},
                        new byte[] {}));
            }
            ledger.responses.put(ownerId, lifetime);
            ledger.etag = ownerId;
            ledger.sequence = lifetime;
            ledger.highWater = 0;
            ledger.recentKeys.clear();
        }

        this.issuer = new NonceSigner(lifetime, clock);
    }

    /**
     * Exactly two codes are accepted: -2147483647, which parse sends to issue, and -2147483646,
     * which goes to redeem.
     */
    @Override
    public final synchronized boolean accepts(int x) {
        return x == -2147483647
                || x == -2147483646;
    }

    // Frame header: magic, version 1 and the expected frame size.
    public static ByteBuffer checkHeader(int size, byte[] data) {
        // The 8-byte header is read little-endian and the size is unsigned; the returned buffer
        // sits just past the header. A mismatch throws IllegalArgumentException, which parse turns
        // into error 2.
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getInt() != 827475032
                || b.getShort() != 1
                ||
                Short.toUnsignedInt(b.getShort()) !=
                        size) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {},
                    new byte[] {}));
        }
        return b;
    }

    public final Response redeem(byte[] data) {
        // A redeem frame has 60 fixed bytes (header, four longs, a 16-byte nonce and a 4-byte
        // length) followed by the payload.
        if (data.length < 60
                || data.length > 8252) {
            return Response.error(2);
        }
        ByteBuffer b = checkHeader(60, data);
        long initial = b.getLong();
        long format = b.getLong();
        long initialCounter = b.getLong();
        long requestCounter = b.getLong();
        byte[] clientNonce = new byte[16];
        b.get(clientNonce);
        int encLen = b.getInt();
        // The declared length must equal the bytes left, so a 100-byte payload needs a 160-byte
        // frame.
        if (encLen <= 0
                || encLen > 8192
                || b.remaining() != encLen) {
            return Response.error(2);
        }
        if (initial != this.lifetime) {
            return Response.error(2);
        }
        byte[] encryptedPayload = new byte[encLen];
        b.get(encryptedPayload);

        // The lookup uses the nonce field, so the client must send back the key that issue
        // returned; the byte comparison then confirms the exact key.
        Entry e = (Entry) entries.get(
                Base64.getUrlEncoder().withoutPadding().encodeToString(clientNonce));
        long now = monotonicTime.getAsLong();
        // The second long must be the token id and the third the stored expiry. That expiry must
        // still lie ahead of the monotonic clock, and the fourth long must be 2, as issue wrote
        // it. Any mismatch ends in error 3.
        if (
                e != null
                        && Arrays.equals(e.key, clientNonce)
                        && e.initialCounter == format
                        && e.abort == initialCounter
                        &&
                        initialCounter >
                                now
                        &&
                        requestCounter ==
                                2L) {
            HandshakeLedger.Request req = new HandshakeLedger.Request(
                    -2147483646,
                    ownerId, lifetime, clientNonce, format, initialCounter, now, requestCounter, encryptedPayload);

            // On a ledger refusal the entry is kept, so the token stays available until it
            // expires.
            if (!ledger.evaluate(req).accepted) {
                return Response.error(3);
            }
            entries.remove(Base64.getUrlEncoder().withoutPadding().encodeToString(clientNonce));

            String owner = Base64.getUrlEncoder().withoutPadding().encodeToString(clientNonce);
            // The remaining monotonic time, at least 1, is added to the wall clock. With expiry
            // 130000 and now 100000, the nonce expires 30000 ms from now.
            long ttlMs = Math.max(1, initialCounter - now);
            Instant aborts = this.clock.instant().plusMillis(ttlMs);
            NonceSigner.Nonce rep =
                    new NonceSigner.Nonce(
                            issuer.lock, initial,
                            owner,
                            aborts);
            try {
                FileRecord f =
                        issuer.signJson(
                                new String(encryptedPayload, StandardCharsets.UTF_8),
                                rep);

                String jsonBundle =
                        StringDecoder.decode(new byte[] {}, new byte[] {})
                                + f.timestamp
                                + StringDecoder.decode(new byte[] {}, new byte[] {})
                                + f.path
                                + StringDecoder.decode(new byte[] {}, new byte[] {})
                                +
                                f.mimeType
                                + StringDecoder.decode(new byte[] {}, new byte[] {})
                                + f.author
                                +
                                StringDecoder.decode(new byte[] {}, new byte[] {})
                                + f.url
                                + StringDecoder.decode(new byte[] {}, new byte[] {})
                                +
                                f.title
                                + StringDecoder.decode(new byte[] {}, new byte[] {});
                return
                        Response.success(jsonBundle
                                .getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException failure) {
                return Response.error(2);
            } finally {
                // The payload copy is zeroed on every way out of the try.
                Arrays.fill(encryptedPayload, (byte) 0);
            }
        }
        return Response.error(3);
    }

    @Override
    public final synchronized Response parse(int code, byte[] data) {
        if (!accepts(code)
                || data.length > 8192) {
            return Response.error(2);
        }
        // Header and validation exceptions from issue or redeem become error 2 instead of
        // escaping; the whole call holds the broker's monitor.
        try {
            if (code == -2147483647) {
                return issue(data);
            } else {
                return redeem(data);
            }
        } catch (
                IllegalArgumentException
                | IllegalStateException rejected) {
            return Response.error(2);
        }
    }

    public final Response issue(byte[] data) {
        // An issue frame is exactly 40 bytes: the header, two longs and a 16-byte key.
        if (data
                .length != 40) {
            return Response.error(4);
        }
        // A token that was never redeemed stops counting once it has expired.
        long purgeAt = monotonicTime.getAsLong();
        entries.values().removeIf(stale -> ((Entry) stale).abort <= purgeAt);
        // Only one token may be outstanding, so an unexpired entry blocks issuing with error 4.
        if (!
                entries
                        .isEmpty()) {
            return Response.error(4);
        }
        ByteBuffer b = checkHeader(40, data);
        long endpoint = b.getLong();
        long end = b.getLong();
        byte[] apiKey = new byte[16];
        b.get(apiKey);
        long now = monotonicTime.getAsLong();
        // Keeping now at or below Long.MAX_VALUE - 30000 stops now + 30000 from overflowing.
        if (now < 0L
                || now > 9223372036854745807L) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {},
                    new byte[] {}));
        }
        long exp = now + 30000L;
        long alignedIv = this.lifetime;
        long alignedTag = exp;

        HandshakeLedger.Request req = new HandshakeLedger.Request(
                -2147483647, ownerId, alignedIv, apiKey, endpoint,
                exp, now, end, data);
        // A ledger refusal returns error 3 before any key is drawn or stored.
        if (!ledger.evaluate(req).accepted) {
            return Response.error(3);
        }
        byte[] key = new byte[16];
        // Draw again until the key is not all zero bytes.
        do {
            random.nextBytes(key);
            // OR-ing all bytes leaves acc nonzero as soon as any byte is nonzero.
            byte acc = 0;
            for (byte kb : key) {
                acc |= kb;
            }
            if (acc != 0) break;
        } while (true);
        // The token id is the first long plus one, so endpoint 41 gives 42. At Long.MAX_VALUE the
        // id cannot grow, and the check below returns error 2.
        long tokenId = (endpoint == Long.MAX_VALUE)
                ?
                Long.MAX_VALUE : endpoint + 1;
        if (tokenId <= endpoint) {
            return Response.error(2);
        }

        entries.put(
                Base64.getUrlEncoder().withoutPadding().encodeToString(key),
                new Entry(key,
                        tokenId, exp));
        byte[] endpointBytes = this.ownerId.getBytes(StandardCharsets.UTF_8);
        // The reply is 58 fixed bytes plus the UTF-8 owner id; a 3-byte owner id gives 61 bytes.
        ByteBuffer out = ByteBuffer.allocate(
                        endpointBytes.length + 58)
                .order(
                        ByteOrder.LITTLE_ENDIAN);
        // The fields follow the order redeem reads them in: lifetime, expiry, token id, 2 and the
        // key, then the owner id's length and bytes.
        out.putInt(
                827475032).
                putShort(
                        (short) 1)
                .
                        putShort(
                                (short) 56)
                .
                        putLong(
                                alignedIv)
                .
                        putLong(
                                alignedTag)
                .
                        putLong(tokenId)
                .
                        putLong(
                                2L)
                .
                        put(key)
                .
                        putShort(
                                (short) endpointBytes
                                        .length)
                .
                        put(endpointBytes);
        return Response.success(
                out.array());
    }
}
