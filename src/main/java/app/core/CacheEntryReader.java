package app.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.regex.Pattern;

/**
 * Parses and validates the plain-text header stored next to an archive file and recovers
 * the key it holds.
 */
public final class CacheEntryReader {

    public static final class Header {
        public final String key;
        public final String digest;
        public final long   length;
        public final boolean flagged;

        public Header(String[] lines, long eq, boolean flagged) {
            this.key     = lines[1];
            this.digest  = lines[4];
            this.length  = eq;
            this.flagged = flagged;
        }
    }

    public static final Pattern idPattern    = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Pattern valuePattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));

    /**
     * Reads the key from the archive's header after checking the header's length and digest
     * against the archive's info.
     *
     * @throws IOException if the header is invalid or does not match the archive's info.
     */
    public static String readKey(Archive archive) throws IOException {
        Header   header = parseHeader(archive.file);
        ItemInfo info   = archive.info;

        if (header.length != info.sizeBytes || !header.digest.equals(info.channel))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        return header.key;
    }

    /**
     * Reads the header file that belongs to the given file and validates its structure.
     *
     * @throws IOException if the header file is missing, has a bad size or an invalid layout.
     */
    public static Header parseHeader(File file) throws IOException {
        if (file == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        File target = new File(StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(file)));
        if (!Files.isRegularFile(target.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        final int prefix = 4096;
        byte[] split = new byte[prefix + 1];
        int    got    = 0;
        try (InputStream in = Files.newInputStream(target.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            while (got < split.length) {
                int   n = in.read(split, got, split.length - got);
                if (n == -1) break;
                got += n;
            }
        }

        if (got <= 384 || got > prefix) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // The last 384 bytes are not part of the text lines.
        String[] lines = new String(split, 0, got - 384, StandardCharsets.US_ASCII).split("\n", -1);

        if ((lines.length != EMPTY_LINES.length + 2 && lines.length != EMPTY_LINES.length + 3)
                || !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(lines[0])
                || !lines[lines.length - 1].isEmpty())
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        boolean severed = false;
        if (lines.length == EMPTY_LINES.length + 3) {
            String flag = lines[EMPTY_LINES.length + 1];
            if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(flag) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(flag))
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            severed = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(flag);
        }

        String[] values = new String[EMPTY_LINES.length];
        for (int i = 0; i < EMPTY_LINES.length; i++) {
            String prefixStr = StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(EMPTY_LINES[i]));
            if (!lines[i + 1].startsWith(prefixStr)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            values[i] = lines[i + 1].substring(prefixStr.length());
        }

        if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(values[0]) || !idPattern.matcher(values[1]).matches()
                || !values[2].matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || !values[3].matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        final long limit = 17179869184L;
        long       eq    = Long.parseLong(values[3]);
        if (eq < 4L || eq > limit) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        for (int i = 4; i < values.length; i++) {
            if (!valuePattern.matcher(values[i]).matches() || values[i].matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        return new Header(values, eq, severed);
    }

    /**
     * Returns the offer's note for an unsigned archive; for a signed archive reads the key
     * via {@link #readKey} and checks it against the note, if one is set.
     */
    public static String resolveKey(Archive archive, ConfigParser.Offer offer) throws IOException {
        if (!archive.isSigned()) return offer.note;
        String key;
        try {
            key = readKey(archive);
        } catch (IOException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
        if (offer.note != null && !offer.note.equals(key))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return key;
    }

    public static final String[] EMPTY_LINES = {};
}
