/*
 * Turns a UTF-8 JSON payload into five validated strings, and builds a byte payload back from
 * them. parse strictly decodes the bytes and requires exactly one top-level object. It then reads
 * each field of one nested object through readValidatedString, so each value parse stores is
 * either empty or a control-free string of at most 128 UTF-8 bytes. Failures surface as
 * IllegalArgumentException, keeping any JSON or coding exception as the cause.
 */
package app.core;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class BytesReader {
    public final String title;
    public final String subtitle;
    public final String message;
    public final String link;
    public final String label;

    // Decoded values are discarded; kept for its side effects on the decoder.
    static {
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        StringDecoder.decode(new byte[]{},
                new byte[]{});
    }

    /**
     * Stores the values as given with no checks; only instances built by parse have gone through
     * readValidatedString.
     */
    public BytesReader(String title,String subtitle,String message,String link,String label){this.title=title;this.subtitle=subtitle;this.message=message;this.link=link;this.label=label;}

    public static String decodeUtf8(byte[] bytes) {
        try {
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
            // REPORT makes a malformed sequence, such as a lone 0xC3 byte, throw instead of being
            // silently replaced, so bad input is rejected rather than altered.
            CodingErrorAction action = CodingErrorAction.REPORT;
            return decoder.onMalformedInput(action).onUnmappableCharacter(action).decode(java.nio.ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), e);
        }
    }

    public static String readValidatedString(String key, JSONObject object) throws JSONException {
        // A missing key is not an error: the field simply becomes the empty string.
        if (!object.has(key)) return "";
        Object value = object.get(key);
        // JSON null arrives as JSONObject.NULL and numbers as Number, so both fail this check, as
        // do nested objects and arrays.
        if (!(value instanceof String)) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                new byte[]{}).concat(key));

        String s = (String) value;
        // Rejects any ISO control character anywhere in the value, for example an embedded newline
        // or tab.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isISOControl(s.charAt(i))) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}).concat(key));
        }
        try {
            CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
            CodingErrorAction action = CodingErrorAction.REPORT;
            // The limit counts encoded bytes, not chars: 64 copies of é encode to 128 bytes and
            // pass, while 65 encode to 130 and fail. An unpaired surrogate cannot be encoded and
            // lands in the catch below.
            if (encoder.onMalformedInput(action).onUnmappableCharacter(action).encode(CharBuffer.wrap(s)).remaining() > 128) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + key);
            }
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}).concat(key), e);
        }
        return s;
    }

    // Parses a single JSON object (at most 8 MiB of UTF-8) and reads the five fields from its nested section.
    public static BytesReader parse(byte[] bytes) {
        // Null and empty input are refused here, before any decoding takes place.
        if (bytes == null || bytes.length == 0 || bytes.length > 8388608) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        try {
            JSONTokener tokener = new JSONTokener(decodeUtf8(bytes));
            Object value = tokener.nextValue();
            // nextClean skips whitespace and returns 0 only at end of input, so trailing text such
            // as the x in {}x is refused, and so is a top-level array.
            if (!(value instanceof JSONObject) || tokener.nextClean() != '\0') {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            JSONObject root = (JSONObject) value;
            if (!root.has(StringDecoder.decode(new byte[]{},
                    new byte[]{}))) {
                // Without the section, parsing succeeds with all five fields empty.
                return new BytesReader("", "", "", "", "");
            }
            Object section = root.get(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            // A section that exists but is a string, number or array is an error, unlike a missing
            // one.
            if (!(section instanceof JSONObject)) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            JSONObject fields = (JSONObject) section;
            // The five reads run in constructor order (title, subtitle, message, link, label), and
            // the first invalid field aborts the whole parse.
            return new BytesReader(readValidatedString(StringDecoder.decode(new byte[]{},
                    new byte[]{}), fields),
                    readValidatedString(StringDecoder.decode(new byte[]{},
                    new byte[]{}), fields),
                    readValidatedString(StringDecoder.decode(new byte[]{},
                    new byte[]{}), fields),
                    readValidatedString(StringDecoder.decode(new byte[]{},
                    new byte[]{}), fields),
                    readValidatedString(StringDecoder.decode(new byte[]{},
                    new byte[]{}), fields));
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), e);
        }
    }

    // Builds a UTF-8 payload from both validated arguments and this instance's fields, limited to 768 bytes.
    public final byte[] toBytes(String first, String second) {
        // The null check must come first because matches would throw on null; matches needs the
        // whole string to fit the pattern, not just a part of it.
        if (first == null || !first.matches(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        if (second == null || !second.matches(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        StringBuilder builder = new StringBuilder();
        // first is written before second, both through StringDecoder.append on the shared builder.
        StringDecoder.append(new byte[]{},
                new byte[]{}, builder, first);
        StringDecoder.append(new byte[]{},
                new byte[]{}, builder, second);
        // Only title, subtitle and link go into the payload; message and label from this instance
        // are not written.
        byte[] bytes = StringBuilders.appendAndBuild(builder.append(StringDecoder.decode(new byte[]{},
                new byte[]{})).append(title)
                .append(StringDecoder.decode(new byte[]{},
                new byte[]{})).append(subtitle)
                .append(StringDecoder.decode(new byte[]{},
                new byte[]{})), link, "\n").getBytes(StandardCharsets.UTF_8);
        // The cap is on UTF-8 bytes, so non-ASCII text reaches it with fewer characters.
        if (bytes.length > 768) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        return bytes;
    }

}
