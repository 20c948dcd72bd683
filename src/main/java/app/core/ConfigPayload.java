/*
 * Validates and holds an optional label plus a string-to-string map, and converts it to and from a
 * compact JSON form. The constructor checks every string with checkString, caps the map at 2048
 * entries, copies it into a key-sorted unmodifiable map and rejects payloads whose serialized size
 * passes 524288 bytes. parse accepts only a single JSON object with exactly three members, one an
 * Integer equal to 1, and hands the label and entries to the constructor so both paths enforce the
 * same rules. toJsonBytes writes entries in key order, so equal contents always give equal bytes.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ConfigPayload {

    static {
        StringDecoder.decode(new byte[]{},
                new byte[]{});
    }

    public final String label;
    public final Map<String, String> entries;

    public ConfigPayload(String str, Map<String, String> map) {
        if (str != null) {
            checkString(str);
        }
        if (map == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        } else if (map.size() > 2048) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        } else {
            // Sorting by key fixes the order toJsonBytes writes. checkString has already rejected
            // null keys, which a TreeMap would not accept.
            TreeMap sorted = new TreeMap();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                checkString(entry.getKey());
                checkString(entry.getValue());
                sorted.put(entry.getKey(), entry.getValue());
            }
            // Both fields must be set before toJsonBytes runs, because it reads them to measure
            // the final size.
            this.label = str;
            this.entries = Collections.unmodifiableMap(sorted);
            // The size limit is on the serialized output, so many short entries can still fail
            // here after passing every per-string check.
            if (toJsonBytes().length > 524288) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
        }
    }

    public static ConfigPayload parse(String str) {
        // The limit counts UTF-8 bytes, not chars: 200000 three-byte characters make 600000 bytes
        // and are rejected before any parsing.
        if (str.getBytes(StandardCharsets.UTF_8).length > 524288) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        try {
            JSONTokener tokener = new JSONTokener(str);
            Object nextValue = tokener.nextValue();
            // the input must be exactly one JSON object with nothing after it
            if ((nextValue instanceof JSONObject) && tokener.nextClean() == 0) {
                JSONObject root = (JSONObject) nextValue;
                Object version = root.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                // The Integer check rejects the marker value when it arrives as any other type or
                // number, and exactly three members means no extra keys are tolerated.
                if (root.length() != 3 || !(version instanceof Integer) || ((Integer) version).intValue() != 1
                        || !root.has(StringDecoder.decode(new byte[]{},
                        new byte[]{})) || !root.has(StringDecoder.decode(new byte[]{},
                        new byte[]{}))) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                Object labelValue = root.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                // A JSON null becomes a null label. Any other non-string value makes asString
                // throw.
                String parsedLabel = labelValue == JSONObject.NULL ? null : asString(labelValue);
                Object entriesValue = root.get(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                if (!(entriesValue instanceof JSONObject)) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                JSONObject entriesObject = (JSONObject) entriesValue;
                // Checked before copying so an oversized object is refused without building the
                // map; the constructor repeats the same cap.
                if (entriesObject.length() > 2048) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                TreeMap<String, String> sorted = new TreeMap<>();
                Iterator<String> keys = entriesObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys in a JSONObject are already unique, so nothing is overwritten. A
                    // non-string value aborts the whole parse.
                    sorted.put(key, asString(entriesObject.get(key)));
                }
                // The constructor re-runs checkString on every key and value and checks the
                // serialized size.
                return new ConfigPayload(parsedLabel, sorted);
            }
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        } catch (JSONException e) {
            // Syntax errors and a missing member, which makes get throw JSONException, both
            // surface as IllegalArgumentException with the cause kept.
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), e);
        }
    }

    /**
     * Rejects null, strings longer than 223 UTF-16 chars, and strings that neither equal one fixed
     * value nor match a fixed pattern.
     */
    public static void checkString(String str) {
        if (str == null
                || str.length() > 223
                || (!str.equals(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                    && !str.matches(StringDecoder.decode(new byte[]{},
                        new byte[]{})))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    public static String asString(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        }
        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    /**
     * Builds the JSON by hand: a fixed prefix, the quoted label or a fixed literal when it is
     * null, a separator, the entries, then a fixed suffix. Entries {b:"2", a:"1"} are written as
     * "a":"1","b":"2".
     */
    public final byte[] toJsonBytes() {
        StringBuilder builder = new StringBuilder(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        String str = this.label;
        builder.append(str == null ? StringDecoder.decode(new byte[]{},
                new byte[]{}) : JSONObject.quote(str));
        builder.append(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        Iterator<Map.Entry<String, String>> it = this.entries.entrySet().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            if (!first) {
                // A comma goes before every entry except the first, so an empty map writes nothing
                // between prefix and suffix.
                builder.append(',');
            }
            builder.append(JSONObject.quote(next.getKey()));
            builder.append(':');
            builder.append(JSONObject.quote(next.getValue()));
            first = false;
        }
        return StringDecoder.appendDecoded(new byte[]{},
                new byte[]{}, builder)
                .getBytes(StandardCharsets.UTF_8);
    }
}
