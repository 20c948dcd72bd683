/*
 * Parses, validates, rewrites and fingerprints a JSON configuration bundle held as UTF-8 bytes.
 * migrate, hasMarker, verifyAgainst, writeManifest and parseBundle each start with parseJson,
 * which runs the strict JsonReader scan over the whole text before org.json parses it, so later
 * code sees a document with no duplicate keys and bounded size and depth. parseBundle builds an
 * immutable ConfigBundle whose constructor checks names, hashes, entry count and source mode
 * again; writeManifest, verifyAgainst and computeDigest then work from that instance's sorted
 * entries. collectEntries and migrate read an optional marker object from the root, and encodeUtf8
 * turns results back into size-capped bytes.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigBundle {

    /**
     * Computed once at class initialization; collectEntries seeds every map it returns with an
     * entry under this key.
     */
    public static final String defaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    static {
        StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * Each pattern is compiled once and applied through requireMatch, which uses matches(), so the
     * whole string must fit the pattern, not just part of it.
     */
    public static final Pattern NAME_KEY = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern DEFAULT_NAME = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern URL_VALUE = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern HEX64 = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    /**
     * 8 << 20 is 8,388,608 bytes; the same cap limits input in parseJson and output in encodeUtf8.
     */
    private static final int MAX_BYTES = 8 << 20;
    /**
     * readValue is called with depth 0 for the root and adds one per container, so a value nested
     * inside 64 containers is accepted and one inside 65 is rejected.
     */
    private static final int MAX_DEPTH = 64;
    /**
     * Entry count limit, checked both in parseBundle on the raw list and in the constructor on the
     * map.
     */
    private static final int MAX_ENTRIES = 16;
    /**
     * Counted in UTF-8 bytes, not chars: 128 ASCII characters pass, but 43 three-byte characters
     * (129 bytes) fail.
     */
    private static final int MAX_LABEL_BYTES = 128;

    // Strict JSON syntax check run before org.json parsing: rejects duplicate keys,
    // excessive nesting and anything org.json would otherwise tolerate.
    public static final class JsonReader {
        /**
         * text is the whole document and i the scan cursor; i is public so parseJson can check
         * that the scan reached the end of the text.
         */
        public final String text;
        public int i;

        public JsonReader(String text) {
            this.text = text;
        }

        /**
         * Validates one value starting at the cursor and leaves i just past it; any syntax
         * violation throws newError, and nothing is built or returned.
         */
        public final void readValue(int depth) {
            if (depth > MAX_DEPTH) throw newError();
            skipWhitespace();
            char c = peekChar();
            if (c == '{') {
                i++;
                Set<String> seen = new HashSet<>();
                // An empty object returns at once; otherwise key/value pairs are read until a
                // closing brace, and any other character after a value, including end of text,
                // falls through to the throw below.
                if (consumeChar('}')) return;
                do {
                    skipWhitespace();
                    if (!seen.add(readString())) throw newError();
                    if (!consumeChar(':')) throw newError();
                    readValue(depth + 1);
                    if (consumeChar('}')) return;
                } while (consumeChar(','));
                throw newError();
            }
            if (c == '[') {
                i++;
                // A trailing comma such as [1,] fails: the next readValue sees ']', which starts
                // no valid value and ends in the number branch's throw.
                if (consumeChar(']')) return;
                do {
                    readValue(depth + 1);
                    if (consumeChar(']')) return;
                } while (consumeChar(','));
                throw newError();
            }
            if (c == '"') {
                readString();
                return;
            }
            if (c == 't') {
                expectLiteral(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            if (c == 'f') {
                expectLiteral(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            if (c == 'n') {
                expectLiteral(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // Number grammar: an optional minus, then either a single 0 or a nonzero digit with
            // more digits, then optional fraction and exponent. For "01" only the 0 is consumed
            // and the caller rejects the leftover 1; "-", "1." and "1e" fail inside skipDigits,
            // and a leading '+' is rejected.
            if (peekChar() == '-') i++;
            if (peekChar() == '0') {
                i++;
            } else if (peekChar() >= '1' && peekChar() <= '9') {
                skipDigits();
            } else throw newError();
            if (peekChar() == '.') {
                i++;
                skipDigits();
            }
            if (peekChar() == 'e' || peekChar() == 'E') {
                i++;
                if (peekChar() == '+' || peekChar() == '-') i++;
                skipDigits();
            }
        }

        /**
         * Requires at least one digit, so it both consumes the run and enforces that a fraction or
         * exponent is not empty.
         */
        public final void skipDigits() {
            int start = i;
            while (peekChar() >= '0' && peekChar() <= '9') i++;
            if (i == start) throw newError();
        }

        public final void expectLiteral(String literal) {
            if (!text.startsWith(literal, i)) throw newError();
            i += literal.length();
        }

        public final char peekChar() {
            // Returns char 0 at end of text so callers can compare without bounds checks; no
            // expected character or digit equals 0, so end of input always fails those
            // comparisons.
            return i == text.length() ? 0 : text.charAt(i);
        }

        /**
         * Expects the cursor on the opening quote and leaves it after the closing quote, returning
         * the decoded content; raw control characters below 0x20 and unknown escapes are rejected.
         */
        public final String readString() {
            if (!consumeChar('"')) throw newError();
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= text.length()) throw newError();
                char c = text.charAt(i++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw newError();
                if (c == '\\') {
                    if (i == text.length()) throw newError();
                    c = text.charAt(i++);
                    switch (c) {
                        case '"':
                        case '\\':
                        case '/':
                            break;
                        case 'b':
                            c = '\b';
                            break;
                        case 'f':
                            c = '\f';
                            break;
                        case 'n':
                            c = '\n';
                            break;
                        case 'r':
                            c = '\r';
                            break;
                        case 't':
                            c = '\t';
                            break;
                        case 'u': {
                            int code = 0;
                            for (int n = 0; n < 4; n++) {
                                if (i == text.length()) throw newError();
                                char h = text.charAt(i++);
                                int d = h >= '0' && h <= '9' ? h - '0'
                                        : h >= 'a' && h <= 'f' ? h - 'a' + 10
                                        : h >= 'A' && h <= 'F' ? h - 'A' + 10 : -1;
                                if (d < 0) throw newError();
                                code = (code << 4) | d;
                            }
                            c = (char) code;
                            break;
                        }
                        default:
                            throw newError();
                    }
                }
                sb.append(c);
            }
        }

        public final void skipWhitespace() {
            while (i < text.length()) {
                char c = text.charAt(i);
                // Only JSON's four whitespace characters are skipped; any other space character
                // stays at the cursor and is rejected as bad syntax.
                if (c == ' ' || c == '\t' || c == '\r' || c == '\n') i++;
                else return;
            }
        }

        /**
         * Skips whitespace first, so callers need not; on a mismatch the cursor is left after that
         * whitespace and nothing else is consumed.
         */
        public final boolean consumeChar(char expected) {
            skipWhitespace();
            if (peekChar() != expected) return false;
            i++;
            return true;
        }
    }

    /**
     * Immutable record of one bundle entry; the constructor checks only the name against NAME_KEY,
     * and the other four values are stored as passed (collectEntries passes empty url and hash,
     * parseBundle passes checked ones).
     */
    public static final class Entry {
        public final String name;
        public final String url;
        public final String hash;
        public final String label;
        public final String note;

        public Entry(String name, String url, String hash, String label, String note) {
            this.name = requireMatch(name, NAME_KEY);
            this.url = url;
            this.hash = hash;
            this.label = label;
            this.note = note;
        }
    }

    /**
     * Never null or UNSET once constructed; the value is folded into computeDigest first.
     */
    public final Mode source;
    public final String rootName;
    public final String rootUrl;
    public final String rootHash;
    /**
     * Unmodifiable sorted copy keyed by entry name; iteration order is name order, which
     * writeManifest and computeDigest rely on for stable output.
     */
    public final Map<String, Entry> entries;

    /**
     * Rejects an empty map, more than MAX_ENTRIES, or a map without the required key. Every map
     * key must equal its entry's name, and each url and hash must match HEX64; all of these values
     * from every entry share one set, so two entries with the same hash fail, as does an entry
     * whose url equals its hash.
     */
    public ConfigBundle(String rootName, String rootUrl, String rootHash, TreeMap<String, Entry> entries, Mode source) {
        this.rootName = requireMatch(rootName, DEFAULT_NAME);
        this.rootUrl = requireMatch(rootUrl, URL_VALUE);
        this.rootHash = requireMatch(rootHash, HEX64);
        if (source == null || source == Mode.UNSET) throw newError();
        this.source = source;
        if (entries.isEmpty() || entries.size() > MAX_ENTRIES || !entries.containsKey(StringDecoder.decode(new byte[]{}, new byte[]{}))) throw newError();
        Set<String> digests = new HashSet<>();
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            Entry v = e.getValue();
            if (v == null
                    || !e.getKey().equals(v.name)
                    || !digests.add(requireMatch(v.url, HEX64))
                    || !digests.add(requireMatch(v.hash, HEX64))) throw newError();
        }
        // Copies into a new TreeMap before wrapping, so later changes to the caller's map do not
        // reach this instance.
        this.entries = Collections.unmodifiableMap(new TreeMap<>(entries));
    }

    /**
     * Takes Object so raw org.json values can be passed straight in; numbers, booleans and
     * JSONObject.NULL are rejected, not converted, and the cast string is returned on success.
     */
    public static String requireMatch(Object v, Pattern p) {
        String s;
        if (!(v instanceof String) || !p.matcher(s = (String) v).matches()) throw newError();
        return s;
    }

    /**
     * Returns rather than throws, so callers write throw newError(); every failure built here
     * carries the same message.
     */
    public static IllegalArgumentException newError() {
        return new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * If the root has no marker key, the document is re-encoded unchanged in content. Otherwise
     * the name read from a root object is looked up in the collected entries, and a new object
     * with that name plus any non-empty label and note is stored on the root. Output is
     * re-serialized by org.json, so the input's formatting and key order are not kept.
     */
    public static byte[] migrate(byte[] bytes) {
        JSONObject root = parseJson(bytes);
        TreeMap<String, Entry> entries = collectEntries(root);
        if (!root.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) return encodeUtf8(root);
        try {
            Object o = root.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // A non-object value is rejected rather than coerced.
            if (!(o instanceof JSONObject)) throw newError();
            String major = requireMatch(((JSONObject) o).get(StringDecoder.decode(new byte[]{}, new byte[]{})), NAME_KEY);
            Entry existing = entries.get(major);
            JSONObject minor = new JSONObject().put(StringDecoder.decode(new byte[]{}, new byte[]{}), major);
            if (!existing.label.isEmpty()) minor.put(StringDecoder.decode(new byte[]{}, new byte[]{}), existing.label);
            if (!existing.note.isEmpty()) minor.put(StringDecoder.decode(new byte[]{}, new byte[]{}), existing.note);
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}), minor);
            return encodeUtf8(root);
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * The result always holds the default entry and, when the marker is present, one more entry
     * built from it, so it has at most two entries; if the marker's name equals defaultKey, the
     * put replaces the default entry and only one remains.
     */
    public static TreeMap<String, Entry> collectEntries(JSONObject root) {
        TreeMap<String, Entry> entries = new TreeMap<>();
        entries.put(defaultKey, new Entry(defaultKey, "", "", "", ""));
        if (!root.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) return entries;
        try {
            Object o = root.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!(o instanceof JSONObject)) throw newError();
            JSONObject mark = (JSONObject) o;
            String minor = requireMatch(mark.get(StringDecoder.decode(new byte[]{}, new byte[]{})), NAME_KEY);
            String label = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), mark);
            String note = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), mark);
            entries.put(minor, new Entry(minor, "", "", label, note));
            return entries;
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * Returns "" both when the key is absent and when its value is an empty string, so callers
     * that must tell these apart check has() themselves. Any present non-string value is rejected.
     */
    public static String optionalString(String key, JSONObject mark) throws JSONException {
        if (!mark.has(key)) return "";
        Object value = mark.get(key);
        if (!(value instanceof String)) throw newError();
        String str = (String) value;
        if (str.isEmpty()) return "";
        try {
            // One key has its value matched as a whole against a pattern; every other key gets the
            // control-character and byte-length checks instead.
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(key)) {
                if (!str.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) throw newError();
            } else {
                for (int j = 0; j < str.length(); j++) {
                    if (Character.isISOControl(str.charAt(j))) throw newError();
                }
                CharsetEncoder enc = StandardCharsets.UTF_8.newEncoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT);
                // encode returns a buffer positioned at zero, so remaining() is the encoded byte
                // count. The REPORT actions turn an unpaired surrogate into a
                // CharacterCodingException, which is rethrown below as IllegalArgumentException.
                if (enc.encode(CharBuffer.wrap(str)).remaining() > MAX_LABEL_BYTES) throw newError();
            }
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
        return str;
    }

    /**
     * Uses a strict encoder that reports unpaired surrogates instead of substituting them. The
     * output cap equals the input cap, so content added by writeManifest or migrate can push a
     * document near the limit over it.
     */
    public static byte[] encodeUtf8(JSONObject obj) {
        try {
            CharsetEncoder enc = StandardCharsets.UTF_8.newEncoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT);
            ByteBuffer bb = enc.encode(CharBuffer.wrap(obj.toString()));
            if (bb.remaining() > MAX_BYTES) throw newError();
            // Copies only the remaining bytes, because the buffer's backing array can be larger
            // than the encoded content.
            byte[] out = new byte[bb.remaining()];
            bb.get(out);
            return out;
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * Steps run in this order: size check, UTF-8 decode, strict scan, then org.json parse.
     * org.json only ever sees text that already passed the scan.
     */
    public static JSONObject parseJson(byte[] bytes) {
        if (bytes == null || bytes.length == 0 || bytes.length > MAX_BYTES) throw newError();
        String text = BytesReader.decodeUtf8(bytes);
        JsonReader jr = new JsonReader(text);
        jr.skipWhitespace();
        // The root must be an object; a leading '[' or scalar is rejected before scanning.
        if (jr.peekChar() != '{') throw newError();
        jr.readValue(0);
        jr.skipWhitespace();
        // Anything but whitespace after the root value is rejected, such as a second object or a
        // stray character.
        if (jr.i != text.length()) throw newError();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * Fully parses and validates the document just to test for one root key, so malformed input
     * throws rather than returning false.
     */
    public static boolean hasMarker(byte[] bytes) {
        return parseJson(bytes).has(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Compares only entry names, labels and notes: collectEntries always yields empty url and
     * hash, so those are not checked. Because the key sets must be equal first, reparsed.get never
     * misses inside the loop.
     */
    public final void verifyAgainst(byte[] bundleBytes) {
        TreeMap<String, Entry> reparsed = collectEntries(parseJson(bundleBytes));
        if (!reparsed.keySet().equals(entries.keySet())) throw newError();
        for (Entry e : entries.values()) {
            Entry o = reparsed.get(e.name);
            if (!e.label.equals(o.label) || !e.note.equals(o.note)) throw newError();
        }
    }

    // Writes this bundle's header and entry list into the given JSON document.
    public final byte[] writeManifest(byte[] bytes) {
        try {
            JSONObject root = parseJson(bytes);
            JSONArray list = new JSONArray();
            // Empty label and note are left out, which matches parseBundle rejecting those keys
            // when present with an empty value.
            for (Entry x : entries.values()) {
                JSONObject item = new JSONObject()
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), x.name)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), x.url)
                        .put(StringDecoder.decode(new byte[]{}, new byte[]{}), x.hash);
                if (!x.label.isEmpty()) item.put(StringDecoder.decode(new byte[]{}, new byte[]{}), x.label);
                if (!x.note.isEmpty()) item.put(StringDecoder.decode(new byte[]{}, new byte[]{}), x.note);
                list.put(item);
            }
            // The schema value 1 written here is the only value parseBundle accepts when reading
            // the header back.
            root.put(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    new JSONObject()
                            .put(StringDecoder.decode(new byte[]{}, new byte[]{}), 1)
                            .put(StringDecoder.decode(new byte[]{}, new byte[]{}), rootName)
                            .put(StringDecoder.decode(new byte[]{}, new byte[]{}), rootUrl)
                            .put(StringDecoder.decode(new byte[]{}, new byte[]{}), rootHash)
                            .put(StringDecoder.decode(new byte[]{}, new byte[]{}), list));
            return encodeUtf8(root);
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    public static ConfigBundle parseBundle(byte[] bytes, Mode source) {
        try {
            JSONObject root = parseJson(bytes);

            Object meta = root.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!(meta instanceof JSONObject)) throw newError();
            JSONObject metaObj = (JSONObject) meta;
            requireKeys(metaObj, new String[]{});
            Object schema = metaObj.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Only an Integer 1 passes; 1.0, "1" or a Long are rejected because equals also
            // compares the type.
            if (!Integer.valueOf(1).equals(schema)) throw newError();
            Object ent = metaObj.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!(ent instanceof JSONArray)) throw newError();
            JSONArray entries = (JSONArray) ent;
            // An empty or oversized list is rejected before any element is read.
            if (entries.length() == 0 || entries.length() > MAX_ENTRIES) throw newError();

            TreeMap<String, Entry> minors = new TreeMap<>();
            for (int i = 0; i < entries.length(); i++) {
                Object o = entries.get(i);
                if (!(o instanceof JSONObject)) throw newError();
                JSONObject ein = (JSONObject) o;
                requireKeys(ein, new String[]{}, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                String minor = requireMatch(ein.get(StringDecoder.decode(new byte[]{}, new byte[]{})), NAME_KEY);
                String url = requireMatch(ein.get(StringDecoder.decode(new byte[]{}, new byte[]{})), HEX64);
                String hash = requireMatch(ein.get(StringDecoder.decode(new byte[]{}, new byte[]{})), HEX64);
                String labelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
                String label = optionalString(labelKey, ein);
                // optionalString returns "" for both absent and empty, so a present-but-empty
                // label is caught here; the note check below works the same way.
                if (ein.has(labelKey) && label.isEmpty()) throw newError();
                String noteKey = StringDecoder.decode(new byte[]{}, new byte[]{});
                String note = optionalString(noteKey, ein);
                if (ein.has(noteKey) && note.isEmpty()) throw newError();
                // put returns the previous value, so a non-null result means the name appeared
                // earlier in the list and the bundle is rejected.
                if (minors.put(minor, new Entry(minor, url, hash, label, note)) != null) throw newError();
            }
            return new ConfigBundle(
                    requireMatch(metaObj.get(StringDecoder.decode(new byte[]{}, new byte[]{})), DEFAULT_NAME),
                    requireMatch(metaObj.get(StringDecoder.decode(new byte[]{}, new byte[]{})), URL_VALUE),
                    requireMatch(metaObj.get(StringDecoder.decode(new byte[]{}, new byte[]{})), HEX64),
                    minors, source);
        } catch (JSONException e) {
            // JSONException, for instance from get on a missing key, becomes
            // IllegalArgumentException with the original as its cause.
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * Every required key must be present, and every key the object has must be required or
     * optional. With required {a} and optional {b}, {a, b} passes, {b} fails for missing a, and
     * {a, c} fails on c.
     */
    public static void requireKeys(JSONObject o, String[] required, String... optional) {
        Set<String> allowed = new HashSet<>(Arrays.asList(required));
        allowed.addAll(Arrays.asList(optional));
        for (String k : required) if (!o.has(k)) throw newError();
        Iterator<String> it = o.keys();
        while (it.hasNext()) if (!allowed.contains(it.next())) throw newError();
    }

    // Hex digest over length-prefixed (32-bit little-endian) UTF-8 fields.
    public final String computeDigest() {
        Map<String, Entry> entries = this.entries;
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Fields are hashed in a fixed order (source, root name, url, hash, entry count, then
            // five fields per entry in name order), each with a length prefix, so ("ab","c") and
            // ("a","bc") give different digests.
            String[] fields = {source.name(), rootName, rootUrl, rootHash};
            for (int i = 0; i < 4; i++) {
                byte[] field = fields[i].getBytes(StandardCharsets.UTF_8);
                int length = field.length;
                // Shifts of 0, 8, 16 and 24 emit the low byte first: a length of 300 (0x12C) is
                // fed as 2C 01 00 00.
                for (int s = 0; s < 32; s += 8) digest.update((byte) (length >>> s));
                digest.update(field);
            }
            int size = entries.size();
            for (int s = 0; s < 32; s += 8) digest.update((byte) (size >>> s));
            for (Entry x : entries.values()) {
                for (String value : new String[]{x.name, x.url, x.hash, x.label, x.note}) {
                    byte[] field = value.getBytes(StandardCharsets.UTF_8);
                    int length = field.length;
                    for (int s = 0; s < 32; s += 8) digest.update((byte) (length >>> s));
                    digest.update(field);
                }
            }
            StringBuilder sb = new StringBuilder(64);
            for (byte b : digest.digest()) {
                // Each byte yields two characters, high nibble then low: 0xA7 selects indexes 10
                // and 7 of the decoded string.
                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}).charAt((b & 0xff) >>> 4));
                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}).charAt(b & 0xf));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm surfaces as an AssertionError, not the
            // IllegalArgumentException used for bad input.
            throw new AssertionError(e);
        }
    }
}
