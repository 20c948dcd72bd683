/*
 * An immutable record of one account's consent choices, with a check for parsed JSON and a writer
 * that turns a record into bytes. validateJson throws SigningException with kind MALFORMED when
 * the version field is not 1, when a key is outside allowedKeys, or when the opt-in field is not a
 * JSON boolean. It throws kind MISMATCH unless opt-in is true, scope, region and version equal the
 * class constants, and the ads, analytics and sharing flags are each present and false. toBytes
 * writes the constant 1 and the seven fields, ends the line with a newline and caps the result at
 * 4096 bytes. equals and hashCode use the same seven fields.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Versioned JSON record. {@link #validateJson} checks a parsed record against
 * fixed expected values and rejects unknown keys; {@link #toBytes} writes one
 * out as a single UTF-8 line.
 */
public final class ConsentRecord {

    static {
        StringDecoder.decode(new byte[]{},
                new byte[]{});
    }

    /**
     * These are computed once when the class loads; validateJson compares them with equals against
     * parsed strings, and a missing key reads as an empty string there.
     */
    public static final String expectedScope = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String expectedRegion = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public static final String expectedVersion = StringDecoder.decode(new byte[]{},
            new byte[]{});

    /**
     * validateJson looks up every key of the parsed object in this set, and the first key not
     * found fails with MALFORMED.
     */
    public static final HashSet allowedKeys = new HashSet<>(Arrays.asList(new String[]{}));

    /**
     * equals and hashCode call methods on account, region and timestamp, so these three must be
     * non-null for those methods to work.
     */
    public final String account;
    public final String region;
    public final boolean optIn;
    public final boolean allowAds;
    public final boolean allowAnalytics;
    public final boolean allowSharing;
    public final String timestamp;

    public ConsentRecord(String account, String region, boolean optIn,
                         boolean allowAds, boolean allowAnalytics, boolean allowSharing,
                         String timestamp) {
        this.account = account;
        this.region = region;
        this.optIn = optIn;
        this.allowAds = allowAds;
        this.allowAnalytics = allowAnalytics;
        this.allowSharing = allowSharing;
        this.timestamp = timestamp;
    }

    /* ---------------- validate after parse ---------------- */

    public static void validateJson(JSONObject o) throws SigningException {
        // A missing or non-numeric field reads as -1, so only a value of exactly 1 passes; this
        // runs before the key scan, so a wrong version is reported first.
        if (o.optInt(StringDecoder.decode(new byte[]{},
                new byte[]{}), -1) != 1) {
            throw new SigningException(SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}));
        }
        // Unknown keys are rejected.
        for (Iterator it = o.keys(); it.hasNext(); ) {
            String k = (String) it.next();
            if (!allowedKeys.contains(k)) {
                // The message is built from decoded text followed by the offending key, so the
                // error names which key was rejected.
                throw new SigningException(SigningException.ErrorKind.MALFORMED, StringDecoder.appendDecoded(
                        new byte[]{},
                        new byte[]{},
                        new StringBuilder(), k));
            }
        }
        String scope = o.optString(StringDecoder.decode(new byte[]{},
                new byte[]{}), "");
        String region = o.optString(StringDecoder.decode(new byte[]{},
                new byte[]{}), "");
        String version = o.optString(StringDecoder.decode(new byte[]{},
                new byte[]{}), "");
        // The three flags default to true when absent, and the final check rejects a true flag, so
        // each flag must be written and false. For example, leaving sharing out makes it true and
        // throws MISMATCH.
        boolean ads = o.optBoolean(StringDecoder.decode(new byte[]{},
                new byte[]{}), true);
        boolean analytics = o.optBoolean(StringDecoder.decode(new byte[]{},
                new byte[]{}), true);
        boolean sharing = o.optBoolean(StringDecoder.decode(new byte[]{},
                new byte[]{}), true);
        Object optIn = o.opt(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        // optBoolean also accepts strings such as "true", so this raw-type test first makes sure
        // opt-in is a real JSON boolean; a missing key gives null and fails here too.
        if (!(optIn instanceof Boolean)) {
            throw new SigningException(SigningException.ErrorKind.MALFORMED,
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}));
        }
        boolean optedIn = o.optBoolean(StringDecoder.decode(new byte[]{},
                new byte[]{}), false);
        // Any single failing condition throws MISMATCH, and the message does not say which one
        // failed.
        if (!optedIn
                || !expectedScope.equals(scope)
                || !expectedRegion.equals(region)
                || !expectedVersion.equals(version)
                || ads || analytics || sharing) {
            throw new SigningException(SigningException.ErrorKind.MISMATCH,
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}));
        }
    }

    /** Serializes the record as one JSON line in UTF-8, at most 4096 bytes. */
    public final byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        JSONObject sortedJson = new JSONObject();
        try {
            // The first field written is the constant 1, followed by the record's fields in
            // constructor order.
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), 1);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), account);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), region);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), optIn);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), allowAds);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), allowAnalytics);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), allowSharing);
            sortedJson.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), timestamp);
        } catch (JSONException e) {
            // This turns the checked JSONException into an error, so toBytes declares no checked
            // exception.
            throw new AssertionError(StringDecoder.decode(new byte[]{},
                    new byte[]{}), e);
        }
        // JSONObject.toString escapes control characters inside strings, so the appended newline
        // is the only line break in the output.
        sb.append(sortedJson.toString()).append("\n");
        byte[] out = sb.toString().getBytes(StandardCharsets.UTF_8);
        // The limit counts encoded bytes, including the newline, so a character that takes several
        // bytes in UTF-8 counts more than once.
        if (out.length > 4096) throw new AssertionError(
                StringDecoder.decode(new byte[]{},
                        new byte[]{}));
        return out;
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof is false for null, so null returns false here without a separate check.
        if (!(o instanceof ConsentRecord)) return false;
        ConsentRecord r = (ConsentRecord) o;
        return optIn == r.optIn && allowAds == r.allowAds
                && allowAnalytics == r.allowAnalytics && allowSharing == r.allowSharing
                && account.equals(r.account) && region.equals(r.region)
                && timestamp.equals(r.timestamp);
    }

    @Override
    public final int hashCode() {
        // The hash mixes the same seven fields that equals compares, each step multiplying by 31,
        // so equal records give equal hashes.
        int result = account.hashCode() * 31 + region.hashCode();
        result = result * 31 + (optIn ? 1 : 0);
        result = result * 31 + (allowAds ? 1 : 0);
        result = result * 31 + (allowAnalytics ? 1 : 0);
        result = result * 31 + (allowSharing ? 1 : 0);
        return result * 31 + timestamp.hashCode();
    }
}
