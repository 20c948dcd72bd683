/*
 * Decodes a bounded, big-endian binary record into an immutable value holding a format version,
 * key and value. parse checks the total size and the fixed header, reads three length-prefixed
 * UTF-8 fields with per-field byte caps, and rejects trailing bytes. It then hands the results to
 * the constructor, which enforces the semantic rules. The timestamp and label are checked but not
 * stored. Every decoding failure, including truncated input, surfaces as IllegalArgumentException.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Strict wire format (big-endian):
 * int magic | ushort version=1 | ushort fieldCount=0 | int formatVersion | long timestamp
 * ushort keyLength | key | ushort labelLength | label | ushort valueLength | value
 *
 * <p>formatVersion must be 1 or 2 and timestamp must be positive, validated during parse.</p>
 */
public final class PropertyRecord {

    public static final Pattern keyPattern = Pattern.compile(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));

    public final int formatVersion;
    public final String key;
    public final String value;

    public PropertyRecord(int formatVersion, long timestamp, String key, String label, String value) {
        // Caps are counted in UTF-8 bytes, not characters, so a 100-character label of three-byte
        // characters (300 bytes) is refused. A null key fails in the matcher with
        // NullPointerException.
        if (formatVersion != 1 && formatVersion != 2 || timestamp <= 0L || !keyPattern.matcher(key).matches() || label.getBytes(StandardCharsets.UTF_8).length > 255 || value.getBytes(StandardCharsets.UTF_8).length > 2048) {
            throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
        this.formatVersion = formatVersion;
        this.key = key;
        this.value = value;
    }

    public static PropertyRecord parse(byte[] bytes) {
        // Capping the whole input at 4096 bytes bounds the work before any length prefix is
        // trusted, and empty input is refused here instead of failing as EOF.
        if (bytes == null || bytes.length == 0 || bytes.length > 4096) {
            throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // The checks short-circuit left to right, so a wrong leading int stops the read before
            // either unsigned short is consumed.
            if (input.readInt() != 1296256850 || input.readUnsignedShort() != 1 || input.readUnsignedShort() != 0) {
                throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
            }
            int formatVersion = input.readInt();
            long timestamp = input.readLong();
            // Fields are read in the fixed order key, label, value, and each cap is checked before
            // its byte array is allocated.
            String key = readField(input, 32);
            String label = readField(input, 255);
            String value = readField(input, 2048);
            // Any byte still readable after the value means the record is longer than its declared
            // fields, so it is refused.
            if (input.read() != -1) {
                throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
            }
            return new PropertyRecord(formatVersion, timestamp, key, label, value);
        } catch (EOFException e) {
            throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }), e);
        } catch (java.io.IOException e) {
            throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }), e);
        }
    }

    /**
     * Reads an unsigned 16-bit length (0 to 65535), rejects it above maxBytes, then reads exactly
     * that many bytes. For example, prefix 0x0005 followed by five bytes yields a five-byte UTF-8
     * string.
     */
    public static String readField(DataInputStream input, int maxBytes) throws java.io.IOException {
        int length = input.readUnsignedShort();
        if (length > maxBytes) {
            throw new java.lang.IllegalArgumentException(StringDecoder.decodeString(new byte[]{ }, new byte[]{ }));
        }
        byte[] field = new byte[length];
        input.readFully(field);
        return new String(field, StandardCharsets.UTF_8);
    }
}
