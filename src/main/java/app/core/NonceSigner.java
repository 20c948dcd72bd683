/*
 * Checks single-use nonces and strict JSON download requests, then builds a canonical text from an
 * accepted request and returns a FileRecord carrying its hex digest. signJson caps the input size,
 * runs JsonParser to get a DownloadInfo and hands it to createSignedToken. createSignedToken
 * checks the nonce, calls validateRequest, records the nonce as used and only then hashes. A
 * signer is bound to one tenant id and clock, and its seenNonces map is shared by every call on
 * the instance; this code reads and changes it only while synchronized on that map. Every
 * rejection is raised as ValidationException.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class NonceSigner {

    /**
     * Holds the nonce a request must present; createSignedToken accepts it only when owner is this
     * signer's lock object by identity, tenantId matches, value fits noncePattern and expiresAt is
     * still ahead of the clock.
     */
    public static final class Nonce {
        public final Object owner;
        public final long tenantId;
        public final String value;
        public final Instant expiresAt;

        public Nonce(Object owner, long tenantId, String value, Instant expiresAt) {
            this.owner = owner;
            this.tenantId = tenantId;
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Extends IllegalArgumentException, so callers catching that type also catch these rejections;
     * signJson lets it pass through unwrapped.
     */
    public static final class ValidationException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        public ValidationException(String msg) { super(msg); }
    }

    public static final Pattern idPattern =
        Pattern.compile(StringDecoder.decode(new byte[]{},new byte[]{}));
    public static final Pattern refPattern =
        Pattern.compile(StringDecoder.decode(new byte[]{},new byte[]{}));
    public static final Pattern typePattern =
        Pattern.compile(StringDecoder.decode(new byte[]{},new byte[]{}));
    /**
     * Compared against request.sha in validateRequest; the set cannot be changed after class
     * loading.
     */
    public static final Set<String> allowedTypes;
    static {
        String[] types = {};
        HashSet<String> t = new HashSet<>();
        Collections.addAll(t, types);
        allowedTypes = Collections.unmodifiableSet(t);
    }
    /**
     * Read-only set that request.url must belong to, in addition to matching typePattern.
     */
    public static final Set<String> allowedKinds;
    static {
        String[] kinds = {};
        HashSet<String> k = new HashSet<>();
        Collections.addAll(k, kinds);
        allowedKinds = Collections.unmodifiableSet(k);
    }
    /**
     * Used with find, so a match anywhere inside an unknown key is enough to pick the other
     * rejection message.
     */
    public static final Pattern keyNamePattern = Pattern.compile(StringDecoder.decode(new byte[]{},new byte[]{}), Pattern.CASE_INSENSITIVE);
    public static final Pattern forbiddenPattern = Pattern.compile(StringDecoder.decode(new byte[]{},new byte[]{}), Pattern.CASE_INSENSITIVE);
    public static final Pattern noncePattern =
        Pattern.compile(StringDecoder.decode(new byte[]{},new byte[]{}));
    /**
     * Cap on remembered unexpired nonces; once 4096 live entries remain after pruning, each new
     * nonce is refused until some expire.
     */
    private static final int MAX_NONCES = 4096;

    public final long tenantId;
    public final Clock clock;
    /**
     * Fixed at 86,400 seconds, one day; validateRequest uses it as the inclusive upper bound for
     * request.timestamp.
     */
    public final long maxAgeSeconds;
    /**
     * Only identity matters: a Nonce is accepted just when its owner field is this very object,
     * tying it to this signer instance. Locking is done on seenNonces, not on this object.
     */
    public final Object lock = new Object();
    /**
     * Maps each consumed nonce value to its expiry so a replay is refused while the nonce is still
     * valid; entries past expiry are pruned on the next successful record.
     */
    public final HashMap<String, Instant> seenNonces = new HashMap<>();

    public static boolean containsForbidden(String value) {
        // Null returns false; find means a match anywhere in the value, not only the whole value,
        // causes rejection.
        return value != null && forbiddenPattern.matcher(value).find();
    }

    /**
     * Wraps the value in double quotes and escapes quote, backslash and control characters so
     * request text cannot break the canonical layout; characters from 0x20 up are copied
     * unchanged. Null yields a fixed decoded string rather than a quoted one.
     */
    public static String quoteJson(String value) {
        if (value == null) return StringDecoder.decode(new byte[]{},new byte[]{});
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':  sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                case '\\': sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                case '\b': sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                case '\f': sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                case '\n': sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                case '\r': sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                case '\t': sb.append(StringDecoder.decode(new byte[]{},new byte[]{})); break;
                default:
                    // Control characters without a short escape, such as 0x01, are written through
                    // a format string with their code passed as an int.
                    if (c < 0x20) sb.append(String.format(StringDecoder.decode(new byte[]{},new byte[]{}), (int) c));
                    else          sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    public NonceSigner(long tenantId, Clock clock) {
        SecureRandom secureRandom = new SecureRandom();
        // Negative tenant ids are refused; zero is allowed.
        if (tenantId < 0L) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},new byte[]{}));
        this.tenantId = tenantId;
        this.clock = clock;
        this.maxAgeSeconds = 86_400L;
    }

    public final FileRecord signJson(String jsonRequest, Nonce nonce) {
        // The limit counts UTF-8 bytes, not chars: 131,072 bytes, so 50,000 three-byte characters
        // (150,000 bytes) are refused although the string is shorter. A null request fails here
        // with NullPointerException, outside the try.
        if (jsonRequest.getBytes(StandardCharsets.UTF_8).length > 128 * 1024) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        try {
            JsonParser parser = new JsonParser(jsonRequest);
            DownloadInfo request = parser.parseObject();
            return createSignedToken(request, nonce);
        } catch (ValidationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
    }

    public final FileRecord createSignedToken(DownloadInfo request, Nonce nonce) {
        // Checks run from cheapest to costliest: ownership, tenant, format, expiry, then the
        // replay lookup.
        if (nonce.owner != lock) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        if (nonce.tenantId != tenantId) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        if (nonce.value == null || nonce.value.isEmpty() || !noncePattern.matcher(nonce.value).matches()) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        // Expiry is exclusive: a nonce whose expiresAt equals the current instant is already
        // refused.
        if (nonce.expiresAt == null || !clock.instant().isBefore(nonce.expiresAt)) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        // Early replay check so a used nonce fails before the request is validated; it does not
        // reserve the nonce, hence the second check below.
        synchronized (seenNonces) {
            if (seenNonces.containsKey(nonce.value)) {
                throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
        }
        // Runs outside the lock. A nonce whose request fails here is not recorded and can be used
        // again with a corrected request.
        validateRequest(request, nonce);
        // Re-check under the lock before recording the nonce as used.
        synchronized (seenNonces) {
            if (seenNonces.containsKey(nonce.value)) {
                throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            // An expired nonce is refused by its expiry already, so it need not be remembered.
            seenNonces.values().removeIf(expiresAt -> !clock.instant().isBefore(expiresAt));
            if (seenNonces.size() >= MAX_NONCES) {
                throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            // Recorded before the hash is built, so if hashing later fails the nonce stays
            // consumed.
            seenNonces.put(nonce.value, nonce.expiresAt);
        }

        // Fields are appended in a fixed order, strings through quoteJson and numbers as decimal
        // text; changing the order or separators changes every resulting hash.
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(quoteJson(request.extra)).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(request.timestamp).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(request.size).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(quoteJson(request.path)).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(quoteJson(request.name)).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(request.version).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(quoteJson(request.url)).append(StringDecoder.decode(new byte[]{},new byte[]{}))
          .append(quoteJson(request.sha));
        String canonical = StringDecoder.appendDecoded(new byte[]{},new byte[]{}, sb);

        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{},new byte[]{}));
            byte[] bytes = digest.digest(canonical.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            // b & 0xff turns the signed byte into 0..255, so -1 is formatted as 255 rather than a
            // negative number.
            for (byte b : bytes) hex.append(String.format(StringDecoder.decode(new byte[]{},new byte[]{}), b & 0xff));
            hash = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is raised as an Error, not a ValidationException, so
            // signJson does not turn it into an input rejection.
            throw new AssertionError(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }

        // request.size, already proven equal to tenantId, goes into the record along with the hash
        // and three of the validated strings.
        return new FileRecord(request.size, StringDecoder.decode(new byte[]{},new byte[]{}), hash,
                          request.name, request.sha, request.url);
    }

    /**
     * Throws on the first failing rule and returns normally on success. It reads nonce.value
     * without a null check, relying on createSignedToken having checked it.
     */
    public final void validateRequest(DownloadInfo request, Nonce nonce) {
        if (request.version != 1) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        if (!idPattern.matcher(request.name).matches()) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        if (!allowedTypes.contains(request.sha)) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        // extra is optional: null skips both its pattern check and its forbidden-text check.
        if (request.extra != null && !refPattern.matcher(request.extra).matches()) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        if (!allowedKinds.contains(request.url) || !typePattern.matcher(request.url).matches()) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        // Binds the request to the nonce: request.path must equal the nonce value exactly.
        if (!nonce.value.equals(request.path)) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        // size must equal both the signer's tenant id and the nonce's tenant id.
        if (request.size != tenantId || request.size != nonce.tenantId) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        // Inclusive range 0 to 86,400: 86,400 passes, while 86,401 and -1 fail.
        if (request.timestamp < 0L || request.timestamp > maxAgeSeconds) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        if (containsForbidden(request.sha)
                || containsForbidden(request.url)
                || (request.extra != null && containsForbidden(request.extra))) {
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
    }

    /**
     * One-shot strict parser for a single flat JSON object with eight known keys, each required
     * exactly once and in any order; values are quoted strings or integers, with no nesting,
     * fractions or exponents. All parse methods share the pos cursor and advance it past what they
     * consume.
     */
    public static final class JsonParser {
        public final String json;
        /**
         * One flag per slot from fieldIndex; it rejects a repeated key during the loop and a
         * missing one at the end.
         */
        public final boolean[] seen = new boolean[8];
        public int pos;
        public int version;
        public String id, nonceRef, name, label, type;
        public long issuedAt, expiresAt;

        public JsonParser(String json) { this.json = json; }

        public final DownloadInfo parseObject() {
            if (json == null || json.length() == 0) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            skipWhitespace();
            expect('{');
            skipWhitespace();
            // {} is refused here directly rather than by the missing-field check.
            if (peek('}')) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            while (true) {
                // After a comma the next token must be a quoted key, so a trailing comma as in
                // {"a":1,} fails inside parseString.
                String key = parseString();
                skipWhitespace();
                expect(':');
                skipWhitespace();
                int fieldIndex = fieldIndex(key);
                if (fieldIndex < 0) {
                    // Unknown keys fail in both branches; keyNamePattern only chooses which
                    // message is used.
                    if (keyNamePattern.matcher(key).find()) {
                        throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                    }
                    throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }
                if (seen[fieldIndex]) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                seen[fieldIndex] = true;
                switch (fieldIndex) {
                    case 0: version = parseInt(); break;
                    case 1: type = parseString(); break;
                    case 2: id = parseString(); break;
                    case 3:
                        // This field also accepts a literal of four characters in place of a string.
                        if (json.startsWith(StringDecoder.decode(new byte[]{},new byte[]{}), pos)) {
                            pos += 4;
                            nonceRef = null;
                        } else {
                            nonceRef = parseString();
                        }
                        break;
                    case 4: name = parseString(); break;
                    case 5: label = parseString(); break;
                    case 6: issuedAt = parseLong(); break;
                    case 7: expiresAt = parseLong(); break;
                    default: throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }
                skipWhitespace();
                // A closing brace ends the loop; anything else must be a comma.
                if (peek('}')) {
                    pos++;
                    break;
                }
                expect(',');
                skipWhitespace();
            }
            skipWhitespace();
            // Only whitespace may follow the object, so extra text after the closing brace is
            // refused.
            if (pos != json.length()) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            // Every one of the eight fields is required.
            for (boolean s : seen) if (!s) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            return new DownloadInfo(version, type, id, nonceRef, name, label, issuedAt, expiresAt);
        }

        /**
         * Maps each of the eight accepted key names to a slot 0 to 7, returning -1 for any other
         * key; the slot fixes which parser field receives the value.
         */
        private static int fieldIndex(String key) {
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 0;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 1;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 2;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 3;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 4;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 5;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 6;
            if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(key)) return 7;
            return -1;
        }

        public final boolean peek(char c) {
            return pos < json.length() && json.charAt(pos) == c;
        }

        public final void expect(char c) {
            // The cursor advances only when the expected character is present.
            if (!peek(c)) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            pos++;
        }

        public final void skipWhitespace() {
            while (pos < json.length() && Character.isWhitespace(json.charAt(pos))) pos++;
        }

        /**
         * Reads a quoted string at the cursor and leaves the cursor just after the closing quote.
         * Raw control characters and surrogates are refused, so only non-surrogate characters of
         * the Basic Multilingual Plane can be produced.
         */
        public final String parseString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (pos < json.length()) {
                char c = json.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                if (c != '\\') {
                    if (Character.isSurrogate(c)) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                    sb.append(c);
                    continue;
                }
                // A backslash as the last character means an unterminated escape.
                if (pos >= json.length()) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                char escaped = json.charAt(pos++);
                switch (escaped) {
                    case '"':  sb.append('"'); break;
                    case '\\': sb.append('\\'); break;
                    case '/':  sb.append('/'); break;
                    case 'b':  sb.append('\b'); break;
                    case 'f':  sb.append('\f'); break;
                    case 'n':  sb.append('\n'); break;
                    case 'r':  sb.append('\r'); break;
                    case 't':  sb.append('\t'); break;
                    case 'u':
                        if (pos + 4 > json.length()) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                        int value = 0;
                        for (int i = 0; i < 4; i++) {
                            int digit = Character.digit(json.charAt(pos++), 16);
                            if (digit < 0) throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                            value = (value << 4) | digit;
                        }
                        char unicode = (char) value;
                        if (Character.isSurrogate(unicode)) {
                            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                        }
                        sb.append(unicode);
                        break;
                    default:
                        throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }
            }
            // Reached only when the input ends before the closing quote.
            throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }

        public final int parseInt() {
            long v = parseLong();
            // Narrows with a range check: 2147483648 is refused instead of wrapping to a negative
            // int.
            if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
                throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            return (int) v;
        }

        /**
         * Accepts an optional minus sign and digits only: 0 and -0 pass, 007 and a lone minus
         * fail, and 1.5 stops at the dot, which the caller then rejects when it expects a comma or
         * brace.
         */
        public final long parseLong() {
            int start = pos;
            if (peek('-')) pos++;
            int digitsStart = pos;
            while (pos < json.length() && Character.isDigit(json.charAt(pos))) pos++;
            // Rejects an empty number and leading zeros.
            if (digitsStart == pos || (pos - digitsStart > 1 && json.charAt(digitsStart) == '0')) {
                throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            try {
                // Values beyond the long range, such as 9223372036854775808, raise
                // NumberFormatException and become a ValidationException.
                return Long.parseLong(json.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new ValidationException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
        }
    }
}
