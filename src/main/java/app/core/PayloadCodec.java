/*
 * Builds little-endian binary payloads from checked Java values and parses one such payload back
 * into a string. The label, entry and glyph list encoders work the same way. They check each entry
 * against field ranges and, where one applies, a duplicate key. Each accepted entry becomes its
 * own byte array, and the output is a 16-byte list header followed by those arrays, with total
 * size kept to at most 8192 bytes. The header's truncation flag reports that some input was
 * dropped. Every method is static and holds no state, shared helpers such as containsNul and
 * encodeUtf8Bounded do the common checks, and bad scalar input throws IllegalArgumentException.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class PayloadCodec {
    /**
     * Rejects null, any char above 127, NUL and any char below 0x20, except that CR and LF pass
     * when requiresText is true; for example "a\nb" passes in text mode and throws otherwise,
     * while DEL (127) passes in both modes and an empty string yields an empty array.
     */
    public static byte[] toAsciiBytes(String value, boolean requiresText) {
        if (value == null) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Text mode additionally lets CR and LF through.
            boolean invalidControl = ch < 0x20
                    && !(requiresText && (ch == '\r' || ch == '\n'));
            // The two middle clauses split by mode: without text mode every char below 0x20 fails,
            // and in text mode only those that are not CR or LF fail.
            if (ch > 127 || ch == 0 || (!requiresText && ch < 0x20)
                    || (requiresText && invalidControl))
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Every char is now in 1..127, so US-ASCII maps each char to exactly one byte with no
        // replacement.
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Always yields 64 bytes: version 1, header size 64, flags, twelve int slots and a trailing
     * long (2+2+4+48+8); for example flags 0x5 writes flag01 and flag04 and zeros in the other ten
     * slots.
     */
    public static byte[] buildHeader(int flags, int flag01, int flag02, int flag04, int flag08,
            int flag10, int flag20, int flag40, int flag80, int flag100, int flag200,
            int flag400, int flag800, long requestedTimestamp) {
        // The mask admits bits 0x1 through 0x800 for the int slots and 0x1000 for the timestamp;
        // any higher bit, including the sign bit, throws.
        if ((flags & ~0x1fff) != 0)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Each value is written only when its flag bit is set, otherwise zero.
        return ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 1).putShort((short) 64).putInt(flags)
            .putInt(flagValue(flags, 0x1, flag01)).putInt(flagValue(flags, 0x2, flag02))
            .putInt(flagValue(flags, 0x4, flag04)).putInt(flagValue(flags, 0x8, flag08))
            .putInt(flagValue(flags, 0x10, flag10)).putInt(flagValue(flags, 0x20, flag20))
            .putInt(flagValue(flags, 0x40, flag40)).putInt(flagValue(flags, 0x80, flag80))
            .putInt(flagValue(flags, 0x100, flag100)).putInt(flagValue(flags, 0x200, flag200))
            .putInt(flagValue(flags, 0x400, flag400)).putInt(flagValue(flags, 0x800, flag800))
            .putLong((flags & 0x1000) == 0 ? 0L : requestedTimestamp).array();
    }

    /**
     * Each record is a 24-byte header (size, flag bits, label length, zero pad, mode, rotation,
     * level, zero) plus the UTF-8 label, at most 16 records; a null list gives a header-only
     * 16-byte result.
     */
    public static byte[] encodeLabels(List<LabelRecord> values) {
        List<LabelRecord> source = values == null ? new ArrayList<LabelRecord>() : values;
        List<byte[]> records = new ArrayList<>();
        HashSet<String> seenLabels = new HashSet<>();
        boolean truncated = false;
        // Starts at 16 to count the list header written after the loop.
        int total = 16;
        for (LabelRecord entry : source) {
            // The cap is tested before the entry is examined, so a 17th entry marks truncation
            // whether or not it is valid.
            if (records.size() >= 16) {
                truncated = true;
                break;
            }
            byte[] record = null;
            // Accepts mode 0..2, rotation of exactly 0, 90, 180 or 270, and level 0..4.
            if (entry != null && entry.label != null && !entry.label.isEmpty()
                    && entry.mode >= 0 && entry.mode <= 2
                    && (entry.rotation == 0 || entry.rotation == 90 || entry.rotation == 180
                            || entry.rotation == 270)
                    && entry.level >= 0 && entry.level <= 4) {
                byte[] label = entry.label.getBytes(StandardCharsets.UTF_8);
                // seenLabels.add comes last, so a label is recorded only after its byte checks
                // pass, and a later identical label is then dropped.
                if (label.length != 0 && label.length <= 64 && !containsNul(label)
                        && seenLabels.add(entry.label)) {
                    // Example: flagBit0 and flagBit2 set gives bits 5.
                    int bits = entry.flagBit0 ? 1 : 0;
                    if (entry.flagBit1) bits |= 2;
                    if (entry.flagBit2) bits |= 4;
                    // Example: label "abc" gives a 27-byte record.
                    int size = label.length + 24;
                    record = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) size).putShort((short) bits)
                        .putShort((short) label.length).putShort((short) 0)
                        .putInt(entry.mode).putInt(entry.rotation).putInt(entry.level).putInt(0)
                        .put(label).array();
                }
            }
            // Invalid or duplicate entries are skipped, but later entries are still tried.
            if (record == null) {
                truncated = true;
                continue;
            }
            // Written as a subtraction so total can never pass 8192; for example total 8180 and a
            // 30-byte record stops the loop, even if later records are smaller.
            if (total > 8192 - record.length) {
                truncated = true;
                break;
            }
            records.add(record);
            total += record.length;
        }
        // The flag ends up set whenever fewer records than input entries are written.
        truncated = truncated || records.size() < source.size();
        // List header: version 1, header size 16, record count, truncation flag 0 or 1, total byte
        // length, reserved zero.
        ByteBuffer output = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 1).putShort((short) 16)
            .putShort((short) records.size()).putShort((short) (truncated ? 1 : 0))
            .putInt(total).putInt(0);
        for (byte[] record : records) output.put(record);
        return output.array();
    }

    /**
     * Writes fixed 48-byte records, at most 64, under a 16-byte list header with version 2; with
     * no byte budget the largest output is 3088 bytes.
     */
    public static byte[] encodeProfiles(List<ProfileRecord> values) {
        List<ProfileRecord> source = values == null ? new ArrayList<ProfileRecord>() : values;
        List<ProfileRecord> accepted = new ArrayList<>();
        HashSet<String> seenKeys = new HashSet<>();
        boolean truncated = false;
        for (ProfileRecord entry : source) {
            if (accepted.size() >= 64) {
                truncated = true;
                break;
            }
            // Requires kind 34 or 35, even width and height in 2..4096, minRate in 1..1e10 and
            // maxRate in 0..1e10. The tags must be all zero or satisfy 1 <= tagA <= 60 and 1 <=
            // tagB <= tagC <= 60. The duplicate key joins kind, width and height, so two entries
            // with the same three values count as duplicates.
            if (entry != null && (entry.kind == 34 || entry.kind == 35)
                    && entry.width > 0 && entry.width <= 4096
                    && entry.height > 0 && entry.height <= 4096
                    && (entry.width & 1) == 0 && (entry.height & 1) == 0
                    && entry.minRate > 0L && entry.minRate <= 10000000000L
                    && entry.maxRate >= 0L && entry.maxRate <= 10000000000L
                    && ((entry.tagA == 0 && entry.tagB == 0 && entry.tagC == 0)
                            || (entry.tagA > 0 && entry.tagA <= 60 && entry.tagB > 0
                                    && entry.tagB <= entry.tagC && entry.tagC <= 60))
                    && seenKeys.add(entry.kind + StringDecoder.decode(new byte[]{}, new byte[]{})
                            + entry.width + StringDecoder.decode(new byte[]{}, new byte[]{})
                            + entry.height)) {
                accepted.add(entry);
                // Skips the truncation assignment below, which is reached only for rejected
                // entries.
                continue;
            }
            truncated = true;
        }
        truncated = truncated || accepted.size() < source.size();
        // Example: three accepted profiles give 3*48+16 = 160 bytes.
        int total = accepted.size() * 48 + 16;
        ByteBuffer output = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 2).putShort((short) 16)
            .putShort((short) accepted.size()).putShort((short) (truncated ? 1 : 0))
            .putInt(total).putInt(0);
        for (ProfileRecord entry : accepted) {
            // Four ints, two longs and four ints, 16+16+16 = 48 bytes, matching the size computed
            // above.
            output.putInt(entry.kind).putInt(entry.width).putInt(entry.height).putInt(0)
                .putLong(entry.minRate).putLong(entry.maxRate)
                .putInt(entry.tagA).putInt(entry.tagB).putInt(entry.tagC).putInt(0);
        }
        return output.array();
    }

    /**
     * Gates a value on its flag bit, returning 0 when the bit is clear.
     */
    public static int flagValue(int flags, int flag, int value) {
        return (flags & flag) == 0 ? 0 : value;
    }

    /**
     * For UTF-8 text a zero byte appears only when the string holds U+0000, since multibyte
     * sequences never contain zero bytes.
     */
    public static boolean containsNul(byte[] bytes) {
        for (byte b : bytes) {
            if (b == 0) return true;
        }
        return false;
    }

    /**
     * Returns null when the encoding exceeds maxBytes or holds NUL; an empty string gives an empty
     * array, and a null value fails in getBytes.
     */
    public static byte[] encodeUtf8Bounded(int maxBytes, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return bytes.length > maxBytes || containsNul(bytes) ? null : bytes;
    }

    /**
     * Unlike encodeUtf8Bounded, null and empty both give an empty array; otherwise the same size
     * and NUL checks decide between the bytes and null.
     */
    public static byte[] encodeOptionalUtf8(int maxBytes, String value) {
        if (value == null) return new byte[0];
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return bytes.length == 0 || (bytes.length <= maxBytes && !containsNul(bytes)) ? bytes : null;
    }

    /**
     * Checks the value only when the flag bit is set, rejecting NaN, infinities and negatives; -0f
     * passes because -0f < 0f is false.
     */
    public static void requireValidFloat(float value, int flags, int flag) {
        if ((flags & flag) == 0) return;
        if (!Float.isFinite(value) || value < 0f) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    // Parses an 8-byte header followed by a strictly valid UTF-8 payload.
    public static String decodeLabel(byte[] data) {
        // 9..136 bytes is the 8-byte header plus a 1..128 byte payload, checked before any read.
        if (data == null || data.length < 9 || data.length > 136)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ByteBuffer input = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Shorts are read as unsigned, so a stored 0xFFFF becomes 65535 rather than -1 and fails
        // the range checks.
        int version = Short.toUnsignedInt(input.getShort());
        int headerSize = Short.toUnsignedInt(input.getShort());
        int length = Short.toUnsignedInt(input.getShort());
        int flags = Short.toUnsignedInt(input.getShort());
        // The exact-length rule means no trailing bytes are allowed after the payload.
        if (version != 1 || headerSize != 8 || length == 0 || length > 128
                || flags != 0 || data.length != 8 + length)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        byte[] bytes = new byte[length];
        input.get(bytes);
        // NUL is valid UTF-8, so it must be rejected separately before decoding.
        if (containsNul(bytes))
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
            // REPORT makes malformed or unmappable bytes throw CharacterCodingException instead of
            // being replaced, and the catch below rethrows it as IllegalArgumentException with the
            // cause kept.
            CodingErrorAction action = CodingErrorAction.REPORT;
            return decoder.onMalformedInput(action).onUnmappableCharacter(action)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * Writes a 32-byte header, then the first string's UTF-8 bytes, then the second string; null
     * strings count as empty.
     */
    public static byte[] encodeInfo(int state, int prepared, int flags, int pendingDepth, String pendingTitle, String methodReference) {
        String primary = pendingTitle == null ? "" : pendingTitle;
        String secondary = methodReference == null ? "" : methodReference;
        byte[] primaryBytes = primary.getBytes(StandardCharsets.UTF_8);
        // Limits the first string to 32 UTF-8 bytes with no NUL, plus one further substring test.
        if (primaryBytes.length > 32 || containsNul(primaryBytes) || primary.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // When present, the second value must be six colon-separated hex pairs.
        if (!secondary.isEmpty()) {
            // Six pairs and five colons make exactly 17 chars, checked before the per-char loop.
            if (secondary.length() != 17) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int i = 0; i < secondary.length(); i++) {
                // Positions 2, 5, 8, 11 and 14 must hold colons; for example "0a:1B:2c:3D:4e:5F"
                // passes.
                if (i % 3 == 2) {
                    if (secondary.charAt(i) != ':') throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    continue;
                }
                char ch = secondary.charAt(i);
                boolean hex = (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
                        || (ch >= 'A' && ch <= 'F');
                if (!hex) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        // These bytes equal primaryBytes; the second string is pure ASCII here, so extra has
        // length 0 or 17.
        byte[] body = primary.getBytes(StandardCharsets.UTF_8);
        byte[] extra = secondary.getBytes(StandardCharsets.UTF_8);
        // Header: version 1, size 32, state and prepared as given, flags and pendingDepth clamped
        // to at least 0, the two byte lengths and two zero ints (2+2+16+4+8 = 32).
        return ByteBuffer.allocate(32 + body.length + extra.length).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 1).putShort((short) 32)
            .putInt(state).putInt(prepared).putInt(Math.max(0, flags)).putInt(Math.max(0, pendingDepth))
            .putShort((short) body.length).putShort((short) extra.length).putInt(0).putInt(0)
            .put(body).put(extra).array();
    }

    /**
     * A fixed 16-byte block; negative width or height is written as 0, while groupIndex and head
     * are written unchanged.
     */
    public static byte[] encodeSize(int groupIndex, int head, int width, int height) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(groupIndex)
            .putInt(head).putInt(Math.max(0, width)).putInt(Math.max(0, height)).array();
    }

    /**
     * Immutable holder with no checks of its own; encodeLabels does all validation.
     */
    public static final class LabelRecord {
        public final String label;
        public final int mode, rotation, level;
        public final boolean flagBit0, flagBit1, flagBit2;
        public LabelRecord(String label, int mode, int rotation, int level, boolean flagBit0,
                boolean flagBit1, boolean flagBit2) {
            this.label = label; this.mode = mode; this.rotation = rotation; this.level = level;
            this.flagBit0 = flagBit0; this.flagBit1 = flagBit1; this.flagBit2 = flagBit2;
        }
    }

    public static final class ProfileRecord {
        public final int kind, width, height, tagA, tagB, tagC;
        public final long minRate, maxRate;
        /**
         * Sets all three tags to 0, which encodeProfiles accepts as the untagged case.
         */
        public ProfileRecord(int kind, int width, int height, long minRate, long maxRate) {
            this(kind, width, height, minRate, maxRate, 0, 0, 0);
        }
        public ProfileRecord(int kind, int width, int height, long minRate, long maxRate,
                int tagA, int tagB, int tagC) {
            this.kind = kind; this.width = width; this.height = height;
            this.minRate = minRate; this.maxRate = maxRate; this.tagA = tagA; this.tagB = tagB; this.tagC = tagC;
        }
    }

    /**
     * Null strings become empty, so equals, hashCode and encodeEntries never see null text.
     */
    public static final class EntryRecord {
        public final String title, subtitle, description;
        public final int code, level;
        public final long timestamp;

        public EntryRecord(String title, String subtitle, String description, int code,
                int level, long timestamp) {
            this.title = title == null ? "" : title;
            this.subtitle = subtitle == null ? "" : subtitle;
            this.description = description == null ? "" : description;
            this.code = code;
            this.level = level;
            this.timestamp = timestamp;
        }

        @Override public boolean equals(Object value) {
            if (this == value) return true;
            if (!(value instanceof EntryRecord)) return false;
            EntryRecord other = (EntryRecord) value;
            // Compares all six fields, the same set that hashCode mixes.
            return code == other.code && level == other.level && timestamp == other.timestamp
                    && title.equals(other.title) && subtitle.equals(other.subtitle)
                    && description.equals(other.description);
        }

        @Override public int hashCode() {
            int result = title.hashCode();
            result = 31 * result + subtitle.hashCode();
            result = 31 * result + description.hashCode();
            result = 31 * result + code;
            result = 31 * result + level;
            // Folds the long's high and low halves, the same result as Long.hashCode(timestamp).
            return 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        }

    }

    /**
     * Each record is a 24-byte header (size, three string lengths, code, level, timestamp) plus
     * title (up to 128 bytes), subtitle (up to 32) and description (up to 512), within an
     * 8192-byte total.
     */
    public static byte[] encodeEntries(List<EntryRecord> values) {
        List<EntryRecord> source = values == null ? new ArrayList<EntryRecord>() : values;
        List<byte[]> records = new ArrayList<>();
        boolean truncated = false;
        int total = 16;
        for (EntryRecord entry : source) {
            // Null entries add nothing here, but the size comparison after the loop still sets the
            // truncation flag for them.
            if (entry == null) continue;
            byte[] title = encodeUtf8Bounded(128, entry.title);
            byte[] subtitle = encodeUtf8Bounded(32,
                    entry.subtitle);
            byte[] description = encodeUtf8Bounded(512,
                    entry.description);
            if (title == null || subtitle == null || description == null) {
                truncated = true;
                continue;
            }
            int size = 24 + title.length
                    + subtitle.length + description.length;
            // Stops at the first record that would exceed the 8192-byte budget or a 65535th
            // record, since the count is written as a short.
            if (size > 0xFFFF || total > 8192 - size
                    || records.size() == 0xFFFF) {
                truncated = true;
                break;
            }
            records.add(ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) size).putShort((short) title.length)
                .putShort((short) subtitle.length).putShort((short) description.length)
                .putInt(entry.code).putInt(Math.max(0, entry.level))
                .putLong(Math.max(0L, entry.timestamp)).put(title).put(subtitle).put(description)
                .array());
            total += size;
        }
        truncated = truncated || records.size() < source.size();
        ByteBuffer output = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 1).putShort((short) 16)
            .putShort((short) records.size()).putShort((short) (truncated ? 1 : 0))
            .putInt(total).putInt(0);
        for (byte[] record : records) output.put(record);
        return output.array();
    }

    /**
     * Immutable holder that stores its six fields as given with no checks.
     */
    public static final class AttributeRecord {
        public final String name, path, mime;
        public final int major, minor, weight;
        public AttributeRecord(String name, String path, String mime, int major, int minor, int weight) {
            this.name = name; this.path = path; this.mime = mime;
            this.major = major; this.minor = minor; this.weight = weight;
        }
    }

    public static final class GlyphRecord {
        public final String label, hint, extra, note;
        public final int key, count, offset, index, level, baseline, start, end, mask;
        public final float scale, gain, bias;
        /**
         * Parameter order differs from the field declarations: the three floats come right after
         * index, and the four strings come last.
         */
        public GlyphRecord(int key, int count, int offset, int index, float scale, float gain, float bias,
                int level, int baseline, int start, int end, int mask, String label,
                String hint, String extra, String note) {
            this.key = key; this.count = count; this.offset = offset;
            this.index = index; this.scale = scale; this.gain = gain; this.bias = bias;
            this.level = level; this.baseline = baseline; this.start = start;
            this.end = end; this.mask = mask; this.label = label; this.hint = hint;
            this.extra = extra; this.note = note;
        }
    }

    /**
     * Each record is a 64-byte header plus four UTF-8 strings, at most 64 records within 8192
     * bytes; keys must be positive and unique.
     */
    public static byte[] encodeGlyphs(List<GlyphRecord> values) {
        List<GlyphRecord> source = values == null ? new ArrayList<GlyphRecord>() : values;
        List<byte[]> records = new ArrayList<>();
        HashSet<Integer> seenKeys = new HashSet<>();
        boolean truncated = false;
        int total = 16;
        for (GlyphRecord entry : source) {
            if (records.size() >= 64) {
                truncated = true;
                break;
            }
            byte[] record = null;
            // Key, count, offset, index, level and the ranges must pass, with start <= end and
            // only mask bits 0..3 allowed. The floats must be finite and non-negative.
            // seenKeys.add runs before the string checks, so an entry whose strings fail still
            // claims its key, and a later entry with that key is dropped.
            if (entry != null && entry.key > 0
                    && entry.count > 0 && entry.offset >= 0 && entry.index >= -1
                    && Float.isFinite(entry.scale) && entry.scale >= 0f
                    && Float.isFinite(entry.gain) && entry.gain >= 0f
                    && Float.isFinite(entry.bias) && entry.bias >= 0f
                    && entry.level >= -1 && entry.baseline >= 0 && entry.start >= 0
                    && entry.end >= 0 && entry.start <= entry.end && (entry.mask & ~0xF) == 0
                    && seenKeys.add(entry.key)) {
                // Label and hint are required: null or empty yields null and rejects the entry,
                // while extra and note below may be absent.
                byte[] label = entry.label == null || entry.label.isEmpty() ? null
                        : encodeUtf8Bounded(128, entry.label);
                byte[] hint = entry.hint == null || entry.hint.isEmpty() ? null
                        : encodeUtf8Bounded(128, entry.hint);
                byte[] extra = encodeOptionalUtf8(128, entry.extra);
                byte[] note = encodeOptionalUtf8(128, entry.note);
                if (label != null && hint != null && extra != null && note != null) {
                    // Header: six shorts (12), four ints (16), three floats (12) and six ints (24)
                    // add up to 64 bytes.
                    int size = 64 + label.length
                            + hint.length + extra.length + note.length;
                    record = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) size).putShort((short) label.length)
                        .putShort((short) hint.length).putShort((short) extra.length)
                        .putShort((short) note.length).putShort((short) 0).putInt(entry.key)
                        .putInt(entry.count).putInt(entry.offset).putInt(entry.index)
                        .putFloat(entry.scale).putFloat(entry.gain).putFloat(entry.bias)
                        .putInt(entry.level).putInt(entry.baseline).putInt(entry.start)
                        .putInt(entry.end).putInt(entry.mask).putInt(0)
                        .put(label).put(hint).put(extra).put(note).array();
                }
            }
            if (record == null) {
                truncated = true;
                continue;
            }
            // Same byte budget rule as in encodeLabels; the first record that does not fit ends
            // the loop.
            if (total > 8192 - record.length) {
                truncated = true;
                break;
            }
            records.add(record);
            total += record.length;
        }
        truncated = truncated || records.size() < source.size();
        ByteBuffer output = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 1).putShort((short) 16)
            .putShort((short) records.size()).putShort((short) (truncated ? 1 : 0))
            .putInt(total).putInt(0);
        for (byte[] record : records) output.put(record);
        return output.array();
    }

    /**
     * Writes an 8-byte header (version 1, size 8, byte length, present flag) and the label bytes;
     * for example "ab" with limit 4 gives 10 bytes, length 2 and flag 1.
     */
    public static byte[] encodeName(int groupLimit, String groupLabel) {
        if (groupLimit <= 0 || groupLimit > 0xFFFF)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        byte[] bytes = groupLabel == null ? new byte[0] : groupLabel.getBytes(StandardCharsets.UTF_8);
        boolean present = bytes.length > 0;
        // A null or empty label skips the checks and is written with length 0 and flag 0.
        if (present && (bytes.length > groupLimit || containsNul(bytes)))
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return ByteBuffer.allocate(8 + bytes.length)
            .order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1)
            .putShort((short) 8)
            .putShort((short) bytes.length).putShort((short) (present ? 1 : 0))
            .put(bytes).array();
    }

    /**
     * A null value fails on the first field access. The name must equal the decoded string,
     * duration must be positive, bounds must be present, and there may be at most 32 keyframes.
     */
    public static byte[] encodeSpec(ResourceSpec value) {
        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(value.name) || value.duration <= 0 || value.bounds == null
                || value.keyframes == null || value.keyframes.size() > 32)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        byte[] names = toAsciiBytes(value.name, false);
        // The description allows CR and LF, while the name may not hold any control char; a null
        // description throws inside toAsciiBytes.
        byte[] descriptions = toAsciiBytes(value.description, true);
        if (names.length == 0 || names.length > 32
                || descriptions.length > 256)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The 64-byte header holds two shorts, an int, five 8-byte values, a float, an int, two
        // shorts and a zero int (2+2+4+40+4+4+4+4); each keyframe is an int plus five floats, 24
        // bytes.
        int size = 64 + names.length + descriptions.length
                + 24 * value.keyframes.size();
        ByteBuffer output = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 1).putShort((short) 64)
            .putInt(3)
            .putLong(value.duration).putLong(value.bounds.startTime)
            .putLong(value.bounds.endTime).putDouble(value.bounds.x)
            .putDouble(value.bounds.y).putFloat(value.bounds.scale)
            .putInt(value.keyframes.size()).putShort((short) names.length)
            .putShort((short) descriptions.length).putInt(0).put(names).put(descriptions);
        for (ResourceSpec.Keyframe item : value.keyframes) {
            // A null keyframe is found only during writing, so the partly filled buffer is thrown
            // away along with the exception.
            if (item == null) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            output.putInt(item.frame).putFloat(item.time).putFloat(item.value)
                .putFloat(item.inTangent).putFloat(item.outTangent).putFloat(item.weight);
        }
        return output.array();
    }

}
