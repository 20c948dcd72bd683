/*
 * Turns a size header into short display text. parseSizeHeader takes the first whole ASCII line
 * matching sizePattern and returns its positive number. formatSize scales a count in steps of
 * 1024. readFileSize tries each name under a directory, feeds the bytes read through both methods,
 * and returns a fixed text if every attempt fails.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileSizes {
    /**
     * The pattern must define capture group 1, which parseSizeHeader parses as a long; it is
     * tested with matches(), so it has to cover the whole trimmed line.
     */
    public static final Pattern sizePattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));

    public static String formatSize(long size) {
        StringBuilder append;
        if (size < 1024) {
            append = new StringBuilder().append(size);
            return StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, append);
        } else if (size < 1048576) {
            append = new StringBuilder().append(size / 1024);
            return StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, append);
        } else {
            // tenths of the larger unit, printed with one decimal place
            size = (size * 10) / 1048576;
            // For 1572864, size becomes 15728640 / 1048576 = 15, printed as 1, the separator text,
            // then 5; the division truncates, so 1.99 units show as 1.9.
            return StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(size / 10).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(size % 10));
        }
    }

    public static long parseSizeHeader(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        for (String line : new String(data, StandardCharsets.US_ASCII).split(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            Matcher matcher = sizePattern.matcher(line.trim());
            if (matcher.matches()) {
                try {
                    // Only the first matching line counts: a zero, negative or too-large value
                    // there raises IOException instead of moving on to later lines.
                    long parseLong = Long.parseLong(matcher.group(1));
                    if (parseLong > 0) {
                        return parseLong;
                    }
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } catch (NumberFormatException e) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
                }
            }
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String readFileSize(File file) {
        String[] names = {};
        for (int i = 0; i < 2; i++) {
            String name = names[i];
            try {
                // Reading, parsing and formatting failures, including RuntimeException, all land
                // in the catch below instead of escaping the loop.
                return formatSize(parseSizeHeader(FileIo.FileReader.readBytes(new File(file, name), 8192L)));
            } catch (IOException | RuntimeException e) {
                // try the next file
            }
        }
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }
}
