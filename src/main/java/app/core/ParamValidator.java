/*
 * Validates and normalises parameters read from JSON. readStringField turns a missing or null
 * field into null and a non-negative whole number into its decimal text. It trims and
 * length-checks a string, and rejects anything else. Failures are ValidationException objects with
 * code -1, built by error. hexDigest hashes the UTF-8 bytes of a string and writes each digest
 * byte as two characters from a lookup alphabet.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamValidator {

    public static final Pattern firstPattern = Pattern.compile(StringDecoder.fst_dec(new byte[]{},
            new byte[]{}));
    public static final Pattern secondPattern = Pattern.compile(StringDecoder.fst_dec(new byte[]{},
            new byte[]{}));

    public static final class Label {

        public final String value;

        public Label(String value) {
            this.value = value;
        }
    }

    public static final class Tag {

        public final String value;

        public Tag(String value) {
            this.value = value;
        }
    }

    /**
     * Being an IllegalArgumentException, it is unchecked, so callers need not declare it. code
     * carries a number alongside the message.
     */
    public static final class ValidationException extends IllegalArgumentException {

        public final int code;

        public ValidationException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Rejects null, empty, or longer than max; a value of exactly max characters passes. The
     * message is a fixed text from StringDecoder with the label appended.
     */
    public static void checkLength(String value, int max, String label) {
        if (value == null || value.isEmpty() || value.length() > max) {
            throw error(StringDecoder.fst_dec(new byte[]{},
                    new byte[]{}).concat(label));
        }
    }

    public static String readStringField(String name, JSONObject json) throws JSONException {
        if (!json.has(name) || json.isNull(name)) {
            return null;
        }
        Object value = json.get(name);
        // Only Integer and Long count as numbers, so 42 returns "42", 0 returns "0" and -1 throws.
        // A Double or other Number fails the String check below and is rejected.
        if (value instanceof Integer || value instanceof Long) {
            long longValue = ((Number) value).longValue();
            if (longValue < 0L) {
                throw error(StringDecoder.fst_dec(new byte[]{},
                        new byte[]{}));
            }
            return Long.toString(longValue);
        }
        if (!(value instanceof String)) {
            throw error(StringDecoder.fst_dec(new byte[]{},
                    new byte[]{}));
        }
        // Trimming before the length check means an all-space string counts as empty and is
        // rejected, and outer spaces do not count toward the 128 limit.
        String trimmed = ((String) value).trim();
        checkLength(trimmed, 128, StringDecoder.fst_dec(new byte[]{},
                new byte[]{}));
        return trimmed;
    }

    public static ValidationException error(String message) {
        return new ValidationException(-1, message);
    }

    public static String hexDigest(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.fst_dec(new byte[]{},
                    new byte[]{}));
            byte[] digest = messageDigest.digest(str.getBytes(StandardCharsets.UTF_8));
            // Two output characters per digest byte, so a 32-byte digest yields 64 characters.
            char[] hex = new char[digest.length * 2];
            char[] alphabet = StringDecoder.fst_dec(new byte[]{},
                    new byte[]{}).toCharArray();
            for (int i = 0; i < digest.length; i++) {
                byte b = digest[i];
                int index = i * 2;
                // High nibble first: the byte 0xA7 gives alphabet[10] then alphabet[7]. Masking
                // with 255 stops a negative byte from sign-extending before the shift.
                hex[index] = alphabet[(b & 255) >>> 4];
                hex[index + 1] = alphabet[b & 15];
            }
            return new String(hex);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
