/*
 * ItemInfo holds one item's metadata, and every field is checked in the constructor. The load
 * method reads a UTF-8 properties stream, rejects any schema version other than 1, and pulls each
 * required value through requireNonBlank, parsing the numeric ones as it goes. It then hands
 * everything to the constructor, which checks the patterns, ranges and the parent pairing again.
 * The toProperties method writes the fields back out as properties, and withParent copies an
 * instance with a new parent pair.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * All fields are final primitives or Strings set once in the constructor, so any instance that
 * exists has passed every check there.
 */
public final class ItemInfo {

    /**
     * Each pattern is compiled once and shared by all instances, and each is tested with
     * matches(), so it must cover the whole string.
     */
    public static final Pattern namespacePattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern checksumPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern identifierPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));

    public final String namespace;
    public final String displayName;
    public final String summary;
    public final String origin;
    public final int shardCount;
    public final String author;
    public final String checksum;
    public final String channel;
    public final long sizeBytes;
    public final String signature;
    public final String parentName;
    public final long parentVersion;

    public ItemInfo(String namespace, String displayName, String summary, String origin, int shardCount, String author, String checksum, String channel, long sizeBytes, String signature, String parentName, long parentVersion) {
        // Values that go through requireNonBlank or requirePattern are stored trimmed, even when
        // the constructor is called directly rather than from load.
        this.namespace = requirePattern(namespace, StringDecoder.decode(new byte[]{}, new byte[]{}), namespacePattern);
        this.displayName = requireNonBlank(displayName, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.summary = requireNonBlank(summary, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.origin = requireNonBlank(origin, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The bounds are inclusive, so 1 and 100 are accepted and 0 or 101 throw.
        if (shardCount < 1 || shardCount > 100) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.shardCount = shardCount;
        this.author = requireNonBlank(author, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.checksum = requirePattern(checksum, StringDecoder.decode(new byte[]{}, new byte[]{}), checksumPattern);
        // This local shadows the static field but holds the same pattern, which checks both the
        // channel and the parent name.
        Pattern identifierPattern = ItemInfo.identifierPattern;
        // A null, empty or one fixed channel value is normalised to "". Other values are not
        // trimmed here, so " x" is tested as-is; load trims the channel first.
        if (channel == null || channel.isEmpty() || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(channel)) {
            this.channel = "";
        } else if (!identifierPattern.matcher(channel).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            this.channel = channel;
        }
        // Zero is allowed, and it is what load produces when the size key is absent.
        if (sizeBytes < 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.sizeBytes = sizeBytes;
        this.signature = requireNonBlank(signature, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Parent name and version must be set together or both left empty.
        if (parentName == null || !parentName.isEmpty() && !identifierPattern.matcher(parentName).matches() || parentVersion < 0 || parentName.isEmpty() != (parentVersion == 0)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.parentName = parentName;
        this.parentVersion = parentVersion;
    }

    /**
     * A missing or blank value returns 0 rather than throwing, and surrounding whitespace is
     * trimmed, so "12 " gives 12. A bad number such as "abc" throws with the key appended and the
     * parse error kept as the cause.
     */
    public static long parseLongProperty(Properties properties, String key) {
        String raw = properties.getProperty(key);
        if (raw == null || raw.trim().isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key), ex);
        }
    }

    public static ItemInfo load(InputStream stream) throws IOException {
        if (stream == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        Properties properties = new Properties();
        // An explicit UTF-8 reader is used because Properties.load(InputStream) would decode the
        // bytes as ISO-8859-1.
        properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));

        // Only schema version 1 is accepted.
        String schemaVersion = properties.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})).trim();
        if (!Integer.toString(1).equals(schemaVersion)) {
            StringBuilder builder = new StringBuilder();
            throw new IllegalArgumentException(StringDecoder.build(new byte[]{}, new byte[]{}, builder, schemaVersion));
        }

        // The same key string serves for the lookup and the error message, so a failure names the
        // exact property that was missing.
        String key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String namespace = requireNonBlank(properties.getProperty(key), key);
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String displayName = requireNonBlank(properties.getProperty(key), key);
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String summary = requireNonBlank(properties.getProperty(key), key);
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String origin = requireNonBlank(properties.getProperty(key), key);
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        int shardCount;
        try {
            // The value is trimmed before parsing, so " 7 " gives 7, while "7.5" is wrapped as an
            // IllegalArgumentException. The 1 to 100 range is left to the constructor.
            shardCount = Integer.parseInt(requireNonBlank(properties.getProperty(key), key));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key), ex);
        }
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String author = requireNonBlank(properties.getProperty(key), key);
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String checksum = requireNonBlank(properties.getProperty(key), key);
        // The channel and parent name are optional: both default to "" when absent and are trimmed
        // here, since the constructor does not trim them.
        String channel = properties.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), "").trim();

        long sizeBytes = parseLongProperty(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        key = StringDecoder.decode(new byte[]{}, new byte[]{});
        String signature = requireNonBlank(properties.getProperty(key), key);

        String parentName = properties.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), "").trim();
        // A missing parent version reads as 0, which matches an empty name, whereas a version with
        // no name is rejected by the constructor.
        long parentVersion = parseLongProperty(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        return new ItemInfo(namespace, displayName, summary, origin, shardCount, author, checksum, channel, sizeBytes, signature, parentName, parentVersion);
    }

    /**
     * The field name is appended to the message, and the trimmed value is returned so callers
     * store no padding.
     */
    public static String requireNonBlank(String value, String field) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(field));
        }
        return value.trim();
    }

    /**
     * The pattern is matched against the trimmed value, so leading or trailing spaces alone never
     * cause a mismatch.
     */
    public static String requirePattern(String value, String field, Pattern pattern) {
        String trimmed = requireNonBlank(value, field);
        if (!pattern.matcher(trimmed).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(field));
        }
        return trimmed;
    }

    /**
     * A new Properties is built on each call, and the schema value "1" matches what load requires.
     * The channel is written even when empty, while the parent keys are written only for a
     * non-empty name, whose version the constructor guarantees is non-zero.
     */
    public final Properties toProperties() {
        Properties properties = new Properties();
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.toString(1));
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), namespace);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), displayName);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), summary);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), origin);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.toString(shardCount));
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), author);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), checksum);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), channel);
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), Long.toString(sizeBytes));
        properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), signature);
        if (!parentName.isEmpty()) {
            properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), parentName);
            properties.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), Long.toString(parentVersion));
        }
        return properties;
    }

    /**
     * The arguments come in the order version, then name, which is the reverse of the constructor.
     * All other fields are copied, and the constructor checks the pair again, so withParent(0, "")
     * clears the parent and withParent(5, "") throws.
     */
    public final ItemInfo withParent(long parentVersion, String parentName) {
        return new ItemInfo(namespace, displayName, summary, origin, shardCount, author, checksum, channel, sizeBytes, signature, parentName, parentVersion);
    }
}
