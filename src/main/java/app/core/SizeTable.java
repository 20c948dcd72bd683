/*
 * Parses a small line-based text into an ordered map from key to size and flag, checks it against
 * several limits, and can rewrite a second text so its sizes are scaled to this table's totals.
 * parse is the single validator. The constructor uses it for the table's own text, and rescale
 * uses it for both the incoming text and its own output. Because the map is a LinkedHashMap, line
 * order is kept, and rescale's output follows the key order of this table.
 */
package app.core;

import java.io.IOException;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SizeTable {
    public static final String[] requiredKeys = {};
    public static final Pattern entryPattern = Pattern.compile(StringDecoder.decode(new byte[]{},
            new byte[]{}));
    /**
     * This limit counts characters of the whole text, checked before any splitting.
     */
    private static final long maxSize = 8192;

    public final LinkedHashMap entries;

    public SizeTable(String content) throws IOException {
        entries = parse(content);
    }

    // Parses newline-separated entries and validates required keys and value limits.
    public static LinkedHashMap parse(String text) throws IOException {
        // Null, empty, or longer than 8192 characters all fail with the same exception before any
        // line is looked at.
        if ((text == null) || text.isEmpty() || (text.length() > maxSize)) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }

        LinkedHashMap map = new LinkedHashMap();
        // String.split drops trailing empty strings, so a final newline does not add an empty line
        // to match.
        String[] lines = text.split("\n");
        for (String line : lines) {
            Matcher matcher = entryPattern.matcher(line);
            if (!matcher.matches()) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            String key = matcher.group(1);
            long size;
            try {
                size = Long.parseLong(matcher.group(2));
            } catch (NumberFormatException ex) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}), ex);
            }
            boolean flag = matcher.group(3) != null;
            // 9007199254740991 is 2^53−1, the largest integer a double holds exactly. Only flagged
            // entries are held to it.
            if (flag && (size > 9007199254740991L)) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            // put returns the earlier Entry when a key repeats, so the second occurrence of any
            // key rejects the whole text.
            if (map.put(key, new Entry(size, flag)) != null) {
                StringBuilder builder = new StringBuilder();
                throw new IOException(StringDecoder.appendDecoded(new byte[]{},
                        new byte[]{}, builder, key));
            }
        }

        // Each required key must be present and also flagged.
        for (String key : requiredKeys) {
            if (!map.containsKey(key) || !((Entry) map.get(key)).flag) {
                StringBuilder builder = new StringBuilder();
                throw new IOException(StringDecoder.appendDecoded(new byte[]{},
                        new byte[]{}, builder, key));
            }
        }

        long total = ((Entry) map.get(StringDecoder.decode(new byte[]{},
                new byte[]{}))).size;
        // The total must be strictly positive. Later checks use it as the upper bound for other
        // entries.
        if (total <= 0) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        String[] chunkKeysCheck = {};
        for (int i = 0; i < 4; i++) {
            String key = chunkKeysCheck[i];
            if (((Entry) map.get(key)).size > total) {
                StringBuilder builder = new StringBuilder();
                throw new IOException(StringDecoder.appendDecoded(new byte[]{},
                        new byte[]{}, builder, key));
            }
        }
        // One entry's size must not exceed another's, so a table in which they are out of order is
        // rejected.
        if (((Entry) map.get(StringDecoder.decode(new byte[]{},
                new byte[]{}))).size > ((Entry) map.get(StringDecoder.decode(new byte[]{},
                new byte[]{}))).size) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        return map;
    }

    // Computes a * b / c exactly; a zero divisor yields 0.
    public static long multiplyDivide(long a, long b, long c) throws IOException {
        if (c == 0) {
            return 0;
        }
        try {
            return BigInteger.valueOf(a).multiply(BigInteger.valueOf(b)).divide(BigInteger.valueOf(c)).longValueExact();
        } catch (ArithmeticException ex) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), ex);
        }
    }

    // Rescales the other table's values by the ratio of the totals and validates the result.
    public final String rescale(String text) throws IOException {
        LinkedHashMap updated = parse(text);
        long baseSelf = ((Entry) this.entries.get(StringDecoder.decode(new byte[]{},
                new byte[]{}))).size;
        long baseNew = ((Entry) updated.get(StringDecoder.decode(new byte[]{},
                new byte[]{}))).size;
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, Entry> entry : ((LinkedHashMap<String, Entry>) this.entries).entrySet()) {
            String key = entry.getKey();
            Entry thisEntry = entry.getValue();
            Entry newEntry = (Entry) updated.get(key);

            long size;
            // These four keys always keep this table's own size, even when the other text lacks
            // them or flags them differently.
            if (key.equals(StringDecoder.decode(new byte[]{},
                    new byte[]{}))
                    || key.equals(StringDecoder.decode(new byte[]{},
                    new byte[]{}))
                    || key.equals(StringDecoder.decode(new byte[]{},
                    new byte[]{}))
                    || key.equals(StringDecoder.decode(new byte[]{},
                    new byte[]{}))) {
                size = thisEntry.size;
            } else if (newEntry == null) {
                // Keys missing from the other text are left out of the result. Keys found only in
                // the other text are never visited, so they are dropped as well.
                continue;
            } else if (newEntry.flag != thisEntry.flag) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}).concat(key));
            } else if (key.equals(StringDecoder.decode(new byte[]{},
                    new byte[]{}))) {
                long selfTotal = ((Entry) this.entries.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}))).size;
                long newTotal = ((Entry) updated.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}))).size;
                // This one key is scaled by the ratio of a different pair of entries than the
                // rest.
                size = multiplyDivide(newEntry.size, selfTotal, newTotal);
            } else {
                // Other keys are scaled by baseSelf/baseNew. For example, a size of 50 with
                // baseSelf 200 and baseNew 100 becomes 100.
                size = multiplyDivide(newEntry.size, baseSelf, baseNew);
            }

            builder.append(key);
            builder.append(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            builder.append(size);
            // The line ending depends on this table's flag, so an unflagged entry always ends with
            // a plain newline.
            builder.append(thisEntry.flag ? StringDecoder.decode(new byte[]{},
                    new byte[]{}) : "\n");
        }

        String result = builder.toString();
        // The rebuilt text is put through the same validation, so a rescale that breaks any limit
        // throws instead of returning. The parsed map itself is discarded.
        parse(result);
        return result;
    }

    /**
     * An immutable pair of the parsed size and whether the optional third group matched.
     */
    public static final class Entry {
        public final long size;
        public final boolean flag;

        public Entry(long size, boolean flag) {
            this.size = size;
            this.flag = flag;
        }
    }
}
