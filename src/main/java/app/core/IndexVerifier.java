/*
 * Checks a zip archive against a plain-text index that lists, for each expected entry, its byte
 * length and CRC-32. parseIndex buffers the whole index in memory, validates its header, line
 * count, characters and fields, and returns an ordered map from entry name to IndexEntry.
 * verifyEntries takes that map, streams each in-scope top-level archive entry through a CRC32, and
 * compares the length and checksum against the index. Index format problems raise a plain
 * IOException, while archive mismatches raise VerificationException.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class IndexVerifier {
    public static final String INDEX_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String HEADER = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Expected uncompressed length in bytes and CRC-32 of one indexed entry; the CRC is parsed
     * from a hexadecimal field.
     */
    public static final class IndexEntry {
        public final long size;
        public final long crc;

        public IndexEntry(long size, long crc) {
            this.size = size;
            this.crc = crc;
        }
    }

    public static LinkedHashMap<String, IndexEntry> parseIndex(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            // A zero-length read falls back to a single-byte read to detect end of stream
            if (read == 0) {
                int single = inputStream.read();
                if (single == -1) {
                    break;
                }
                buffer[0] = (byte) single;
                read = 1;
            }
            // The 32768-byte cap is checked before each chunk is stored, so 32000 buffered bytes
            // plus a 1024-byte read fail even if the stream would end there.
            if (byteArrayOutputStream.size() + read > 32768) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // Only 7-bit ASCII is accepted
            for (int i = 0; i < read; i++) {
                // Java bytes are signed, so any byte at or above 0x80 reads as negative here.
                if (buffer[i] < 0) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        // Splitting with limit -1 keeps trailing empty strings, so text ending in a newline yields
        // an empty last element, which is required below. For example, "H\nA\n" splits into three
        // elements: the header, one entry line and an empty string. The count must be 3 to 258,
        // allowing 1 to 256 entry lines.
        String[] lines = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.US_ASCII).split("\n", -1);
        if (lines.length < 3 || lines.length > 258 || !HEADER.equals(lines[0]) || !lines[lines.length - 1].isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        LinkedHashMap<String, IndexEntry> entries = new LinkedHashMap<>();
        long total = 0;
        for (int line = 1; line < lines.length - 1; line++) {
            String[] fields = lines[line].split("\t", -1);
            String expectedName;
            if (line == 1) {
                expectedName = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else {
                StringBuilder builder = new StringBuilder().append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(line);
                expectedName = StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, builder);
            }
            // Each line needs exactly three tab-separated fields, and the size and CRC fields must
            // match their patterns before they are parsed.
            if (fields.length != 3 || !expectedName.equals(fields[0]) || !fields[1].matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || !fields[2].matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            long size = Long.parseLong(fields[1]);
            long crc = Long.parseLong(fields[2], 16);
            total += size;
            // Each entry may be at most 268435456 bytes, and the running total at most 536870912.
            // For example, two entries of 200 MiB pass, but a third pushes the total to 600 MiB
            // and fails.
            if (size > 268435456 || total > 536870912) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            entries.put(fields[0], new IndexEntry(size, crc));
        }
        return entries;
    }

    /**
     * Expects a map produced by parseIndex; one 64 KiB buffer is reused for every entry.
     */
    public static void verifyEntries(ZipFile zipFile, LinkedHashMap<String, IndexEntry> entries) throws IOException {
        byte[] buffer;
        Enumeration<? extends ZipEntry> zipEntries;
        HashSet<String> seen = new HashSet<>();
        buffer = new byte[65536];
        zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry entry = zipEntries.nextElement();
            String name = entry.getName();
            // 47 is '/', so entries inside subdirectories are ignored entirely.
            if (name.indexOf(47) < 0) {
                if (name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && name.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    IndexEntry indexEntry = entries.get(name);
                    // seen.add returns false for a repeated name, so an in-scope name that is
                    // missing from the index, or that appears twice in the archive, reaches the
                    // else branch and fails.
                    if (indexEntry != null && seen.add(name)) {
                        if (entry.isDirectory()) {
                            throw new VerificationException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                        CRC32 crc32 = new CRC32();
                        InputStream inputStream = zipFile.getInputStream(entry);
                        long length = 0;
                        try {
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read != -1) {
                                    // Same zero-length-read fallback as in parseIndex.
                                    if (read == 0) {
                                        int single = inputStream.read();
                                        if (single == -1) {
                                            break;
                                        }
                                        buffer[0] = (byte) single;
                                        read = 1;
                                    }
                                    length += read;
                                    // The length is checked after each chunk, so an oversized
                                    // entry fails as soon as it passes its indexed size instead of
                                    // after being read in full.
                                    if (length > indexEntry.size) {
                                        throw new VerificationException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                    }
                                    crc32.update(buffer, 0, read);
                                } else {
                                    break;
                                }
                            }
                        } catch (Throwable e) {
                            // On any failure the stream is closed, any close error is attached as
                            // suppressed, and the original error is rethrown.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable closeError) {
                                    e.addSuppressed(closeError);
                                }
                            }
                            throw e;
                        }
                        inputStream.close();
                        // A shorter entry fails here because its length stays below the indexed
                        // size.
                        if (length != indexEntry.size || crc32.getValue() != indexEntry.crc) {
                            throw new VerificationException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                    } else {
                        throw new VerificationException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
            }
        }
        // seen only holds names taken from the map, so equal sizes mean every indexed entry was
        // found; an indexed entry absent from the archive fails here.
        if (seen.size() != entries.size()) {
            throw new VerificationException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static final class VerificationException extends IOException {
        public VerificationException(String str) {
            super(str);
        }
    }
}
