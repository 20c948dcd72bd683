/*
 * Reads a properties stream into an immutable configuration object and rejects any input that
 * breaks its rules. parse is the only entry point that validates anything: it calls the static
 * readers to fetch trimmed required values, checks them against the compiled patterns, numeric
 * ranges and the known-type set, and then hands the results to the constructor. The readers and
 * firstWord are public static helpers and share no state beyond the constant patterns and type
 * set.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public final class AppConfig {
    public static final Pattern NAME_PATTERN =
            Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern PATH_PATTERN =
            Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern CHECKSUM_PATTERN =
            Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Set<String> KNOWN_TYPES;

    public final String name;
    public final String fullName;
    public final String shortName;
    public final String displayName;
    public final String path;
    public final int quality;
    public final String checksum;
    public final int batchSize;
    public final long maxBytes;
    public final NetworkTimeouts timeouts;
    public final List<String> allowedTypes;

    static {
        var known = new HashSet<String>();
        Collections.addAll(known,
                new String[]{});
        KNOWN_TYPES = Collections.unmodifiableSet(known);
    }

    public AppConfig(
            String name,
            String fullName,
            String shortName,
            String displayName,
            String path,
            int quality,
            String checksum,
            int batchSize,
            long maxBytes,
            NetworkTimeouts timeouts,
            List<String> allowedTypes) {
        this.name = name;
        this.fullName = fullName;
        this.shortName = shortName;
        this.displayName = displayName;
        this.path = path;
        this.quality = quality;
        this.checksum = checksum;
        this.batchSize = batchSize;
        this.maxBytes = maxBytes;
        this.timeouts = timeouts;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // show through allowedTypes.
        this.allowedTypes = Collections.unmodifiableList(new ArrayList<>(allowedTypes));
    }

    public static String firstWord(String value) {
        var space = value.indexOf(' ');
        // The test is space > 0 rather than >= 0, so a value with a leading space is returned
        // whole; "Alpha Beta" gives "Alpha", and "Alpha" with no space is returned unchanged.
        return space > 0 ? value.substring(0, space) : value;
    }

    public static String readRequired(Properties properties, String key) {
        var value = properties.getProperty(key);
        // Whitespace-only values count as missing, and the returned value is always trimmed, so
        // callers never see surrounding spaces.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + key);
        }
        return value.trim();
    }

    public static int readInt(Properties properties, String key) {
        // Only NumberFormatException is caught here, so the missing-key exception from
        // readRequired passes through with its own message; an out-of-range value such as
        // "3000000000" is wrapped with the key.
        try {
            return Integer.parseInt(readRequired(properties, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + key, e);
        }
    }

    public static long readLong(Properties properties, String key) {
        try {
            return Long.parseLong(readRequired(properties, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + key, e);
        }
    }

    public static ArrayList<String> readList(Properties properties, String key) {
        // The limit of -1 keeps trailing empty pieces, so a trailing separator yields an empty
        // element and is rejected in the loop below instead of being dropped quietly.
        var values = readRequired(properties, key).split(StringDecoder.decode(new byte[]{5}, new byte[]{}), -1);
        var result = new ArrayList<String>();
        for (var value : values) {
            var trimmed = value.trim();
            if (trimmed.isEmpty()) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + key);
            }
            result.add(trimmed);
        }
        return result;
    }

    public static AppConfig parse(InputStream input) throws IOException {
        if (input == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        var properties = new Properties();
        // Properties.load reads the stream but does not close it, so closing it is left to the
        // caller.
        properties.load(input);

        var format = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Only format version 1 is accepted; any other number is reported back in the exception
        // message.
        if (format != 1) {
            throw new IllegalArgumentException(AppBootstrap.appendBytesAndInt(new byte[]{}, new byte[]{}, new StringBuilder(), format));
        }

        var name = readRequired(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var fullName = readRequired(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var displayNameRaw = properties.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // When the display value is absent or blank, the display name falls back to fullName.
        var displayName = displayNameRaw == null || displayNameRaw.trim().isEmpty()
                ? fullName
                : displayNameRaw.trim();
        var shortNameRaw = properties.getProperty(StringDecoder.decode(
                new byte[]{},
                new byte[]{}));
        // When the short-name value is absent or blank, it falls back to the text of fullName
        // before its first space; fullName is already trimmed, so firstWord never finds a space at
        // index 0 here.
        var shortName = shortNameRaw == null || shortNameRaw.trim().isEmpty()
                ? firstWord(fullName)
                : shortNameRaw.trim();
        var path = readRequired(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Only validated, not stored.
        var location = readRequired(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var checksum = readRequired(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));

        // The same pattern is applied to both name and path.
        if (!NAME_PATTERN.matcher(name).matches() || !NAME_PATTERN.matcher(path).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (!PATH_PATTERN.matcher(location).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (!CHECKSUM_PATTERN.matcher(checksum).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        var quality = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var batchSize = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var maxBytes = readLong(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The allowed ranges are inclusive: quality 26 to 100, batchSize 1 to 4096 and maxBytes 1
        // to 33554432; for example, a quality of 25 or a batchSize of 0 is rejected.
        if (quality < 0x1A || quality > 0x64 || batchSize <= 0 || batchSize > 4096 || maxBytes <= 0 || maxBytes > 33554432) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        var connectTimeoutMs = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var readTimeoutMs = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var writeTimeoutMs = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        var callTimeoutMs = readInt(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The connect, read and write timeouts only need to parse as int; no range check is
        // applied to them.
        var timeouts = new NetworkTimeouts(connectTimeoutMs, readTimeoutMs, writeTimeoutMs, callTimeoutMs);
        // The call timeout must be exactly 60000; any other value fails even though timeouts has
        // already been built.
        if (!(callTimeoutMs == 0xEA60)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        var types = readList(properties, StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (types.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        var seen = new HashSet<String>();
        for (var type : types) {
            // seen.add returns false for a repeated entry, so a duplicate is rejected in the same
            // way as an unknown type, and the offending value is added to the message.
            if (!KNOWN_TYPES.contains(type) || !seen.add(type)) {
                throw new IllegalArgumentException(AppBootstrap.appendBytesAndString(new byte[]{}, new byte[]{}, new StringBuilder(), type));
            }
        }

        // The validated type list goes to the constructor, which stores its own unmodifiable copy.
        return new AppConfig(
                name,
                fullName,
                shortName,
                displayName,
                path,
                quality,
                checksum,
                batchSize,
                maxBytes,
                timeouts,
                types);
    }
}
