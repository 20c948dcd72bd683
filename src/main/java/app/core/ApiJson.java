package app.core;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for building and parsing small JSON bodies with strict type and range checks.
 */
public final class ApiJson {

    /**
     * Validates {@code value} and returns a single-field JSON object string
     * {@code {"name":"value"}} so user input is always JSON-escaped.
     */
    public static String toJsonField(String name, int maxLength, String value) {
        String trimmed = value.trim();
        if (trimmed.isEmpty() || trimmed.length() > maxLength) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}).concat(name));
        }
        try {
            return new JSONObject().put(name, trimmed).toString();
        } catch (JSONException e) {
            // Only reached for a null name.
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /**
     * Parses the response body and returns the decoded JSON object.
     * Throws {@link ResultException} when the integer code read from the body is
     * non-zero and {@link IOException} for malformed payloads.
     */
    public static JSONObject parseResponse(String body) throws IOException {
        if (body == null || body.isEmpty() || body.length() > 524288) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        try {
            JSONObject root = new JSONObject(body);
            // Validate the numeric range via BigDecimal so over-/under-flow is
            // rejected as a protocol error even when opt*() would saturate.
            int code = (int) parseLongInRange(root.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})),
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
            if (code != 0) {
                throw new ResultException(code);
            }
            return root;
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /**
     * Parses a JSON value as a long and validates it is within
     * {@code [min, max]}. Booleans and non-numeric values are rejected instead
     * of being coerced (e.g. {@code true} to {@code 1}).
     */
    public static long parseLongInRange(Object raw, long min, long max) throws IOException {
        if (!(raw instanceof Number)) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        try {
            // {@code longValueExact()} throws {@code ArithmeticException} when the
            // number is outside the {@code [Long.MIN_VALUE, Long.MAX_VALUE]}
            // range, giving a single overflow check.
            long value = new BigDecimal(raw.toString()).longValueExact();
            if (value < min || value > max) {
                throw new ArithmeticException();
            }
            return value;
        } catch (NumberFormatException | ArithmeticException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /** Parses the response and returns one of its fields as a positive long. */
    public static long parseLongField(String body) throws IOException {
        JSONObject root = parseResponse(body);
        try {
            return parseLongInRange(root.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})), 1, Long.MAX_VALUE);
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /** Throws {@link IllegalArgumentException} unless {@code path} matches the expected pattern. */
    public static void checkPattern(String path) {
        if (path == null || !path.matches(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /** Returns {@code value} if it is a non-blank string, otherwise throws. */
    public static String requireString(Object value) throws IOException {
        if (value instanceof String) {
            String text = (String) value;
            if (!text.trim().isEmpty()) {
                return text;
            }
        }
        throw new IOException(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    /** Parses one wire record into a {@link Record}. */
    public static Record parseRecord(JSONObject item) throws JSONException, IOException {
        return new Record(
                parseLongInRange(item.get(StringDecoder.decode(new byte[]{},
                        new byte[]{})), 1, Long.MAX_VALUE),
                requireString(item.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}))),
                requireString(item.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}))));
    }

    /** Immutable wire record. */
    public static final class Record {
        public final long version;
        public final String title;
        public final String link;

        public Record(long version, String title, String link) {
            this.version = version;
            this.title = title;
            this.link = link;
        }
    }

    /** Immutable, unmodifiable snapshot of a parsed batch. */
    public static final class Batch {
        public final List<Record> items;
        public final long total;

        public Batch(ArrayList<Record> items, long total) {
            this.items = Collections.unmodifiableList(new ArrayList<>(items));
            this.total = total;
        }
    }

    /** Immutable key/value pair. */
    public static final class Pair {
        public final String key;
        public final String value;

        public Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /** Thrown when a response carries a non-zero code; the code is kept for callers. */
    public static final class ResultException extends IOException {
        public final int code;

        public ResultException(int code) {
            super(StringDecoder.decode(new byte[]{},
                    new byte[]{},
                    new StringBuilder()
                    .append(StringDecoder.decode(new byte[]{},
                    new byte[]{})).append(code)));
            this.code = code;
        }
    }
}
