/*
 * Reads a small little-endian chunked binary document and pulls one element's name string, version
 * string and two 32-bit numbers into a Manifests.ManifestInfo. parseZipFile loads one named zip
 * entry into memory and hands the bytes to parseBlob. parseBlob walks the chunks and keeps the
 * latest string pool it meets. At the first element chunk whose name matches a decoded constant,
 * it reads that element's attribute table, resolving names and string values through stringAt, so
 * a pool chunk must come before that element. Detected format errors, and index or argument
 * exceptions raised while parsing, surface as IOException.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipBlobParser {
    public static Manifests.ManifestInfo parseBlob(byte[] input) throws IOException {
        try {
            byte[] data = input;
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // The array must be at least 8 bytes, have type 3 in bytes 0–1, and record its own
            // total length in bytes 4–7; for a 1,200-byte array that field must read 1200.
            if (data.length < 8 || readUnsignedShort(buffer, 0) != 3 || buffer.getInt(4) != data.length) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }

            String[] strings = null;

            // Chunks start after the header size stored in bytes 2–3, and each step adds the
            // current chunk size. That size is checked to be at least 8 and to end within the
            // array, so the offset always advances without int overflow.
            for (int offset = readUnsignedShort(buffer, 2); offset < data.length; offset += buffer.getInt(offset + 4)) {
                // Each chunk header needs 8 readable bytes, so an offset inside the file header or
                // within 8 bytes of the end is rejected.
                if (offset < 8 || offset > data.length - 8) {
                    throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }

                int chunkType = readUnsignedShort(buffer, offset);
                int chunkHeaderSize = readUnsignedShort(buffer, offset + 2);
                int chunkSize = buffer.getInt(offset + 4);
                // The header must be at least 8 bytes, the chunk no smaller than its header, and
                // the whole chunk inside the array.
                if (chunkHeaderSize < 8 || chunkSize < chunkHeaderSize || chunkSize > data.length - offset) {
                    throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }

                // A later pool replaces an earlier one, so element fields resolve against the most
                // recent pool seen.
                if (chunkType == 1) {
                    strings = readStringPool(buffer, offset, chunkHeaderSize, chunkSize);
                }

                if (chunkType == 0x00000102) {
                    // Element reads reach offset+29, hence the 36-byte minimum; without a prior
                    // pool no names can be resolved.
                    if (strings == null || chunkHeaderSize < 16 || chunkSize < 36) {
                        throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                    }

                    // Only an element whose name, indexed at offset+20, equals the decoded
                    // constant is read; other element chunks are passed over and the walk
                    // continues.
                    if (stringAt(strings, buffer.getInt(offset + 20)).equals(StringDecoder.decode(new byte[]{},new byte[]{}))) {
                        // The table starts at offset+16 plus the field at offset+24, and records
                        // lie attributeSize bytes apart.
                        int attributeTableOffset = offset + 16 + readUnsignedShort(buffer, offset + 24);
                        int attributeSize = readUnsignedShort(buffer, offset + 26);
                        int attributeCount = readUnsignedShort(buffer, offset + 28);
                        // Records are read up to byte 19, so each needs at least 20 bytes. The
                        // table end is summed in long because, for example, 65,535 records of
                        // 65,535 bytes would overflow int.
                        if (attributeSize < 20 || attributeTableOffset < offset + 36 || (long) attributeTableOffset + (long) attributeSize * attributeCount > offset + chunkSize) {
                            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                        }

                        // versionCode starts at -1, so an element lacking it fails the final
                        // check; sdkVersion defaults to 0.
                        long versionCode = -1;
                        long sdkVersion = 0;
                        String versionName = "";
                        String manifestPackage = null;

                        for (int i = 0; i < attributeCount; i++) {
                            // Record layout: nameIndex at +0, name at +4, raw string index at +8,
                            // type byte at +15, 32-bit data at +16.
                            int attributeOffset = attributeTableOffset + i * attributeSize;
                            String attrName = stringAt(strings, buffer.getInt(attributeOffset + 4));
                            int nameIndex = buffer.getInt(attributeOffset);
                            int valueType = buffer.get(attributeOffset + 15) & 0xff;
                            int valueStringIndex = buffer.getInt(attributeOffset + 8);
                            int data32 = buffer.getInt(attributeOffset + 16);
                            // namespaced holds only when nameIndex points at a pool string equal
                            // to a decoded constant.
                            boolean namespaced = nameIndex != -1 && stringAt(strings, nameIndex).equals(StringDecoder.decode(new byte[]{},new byte[]{}));
                            // Attributes with nameIndex -1 and one of two decoded names are read
                            // as strings. The raw string index is used first; otherwise, when the
                            // type byte is 3, the data serves as a pool index.
                            if (nameIndex == -1 && (attrName.equals(StringDecoder.decode(new byte[]{},new byte[]{})) || attrName.equals(StringDecoder.decode(new byte[]{},new byte[]{})))) {
                                String value;
                                if (valueStringIndex != -1) {
                                    value = stringAt(strings, valueStringIndex);
                                } else if (valueType == 3) {
                                    value = stringAt(strings, data32);
                                } else {
                                    // No string value: rejected like an out-of-range index
                                    value = stringAt(strings, -1);
                                }
                                if (attrName.equals(StringDecoder.decode(new byte[]{},new byte[]{}))) {
                                    manifestPackage = value;
                                } else {
                                    versionName = value;
                                }
                            } else if (namespaced && (attrName.equals(StringDecoder.decode(new byte[]{},new byte[]{})) || attrName.equals(StringDecoder.decode(new byte[]{},new byte[]{})))) {
                                long value;
                                // Types 0x10 and 0x11 take the data as unsigned, so 0xFFFFFFFF
                                // gives 4294967295 rather than -1; any other type parses a pool
                                // string as a decimal number.
                                if (valueType == 0x10 || valueType == 0x11) {
                                    value = Integer.toUnsignedLong(data32);
                                } else {
                                    // A non-numeric string throws NumberFormatException, an
                                    // IllegalArgumentException, which the outer catch turns into
                                    // IOException.
                                    value = Long.parseLong(stringAt(strings, valueStringIndex != -1 ? valueStringIndex : data32));
                                }
                                // Both numbers must fit in 32 unsigned bits, so a parsed "-5" or
                                // "4294967296" is rejected.
                                if (value < 0 || value > 0xffffffffL) {
                                    throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                                }
                                if (attrName.equals(StringDecoder.decode(new byte[]{},new byte[]{}))) {
                                    versionCode = value;
                                } else {
                                    sdkVersion = value;
                                }
                            }
                        }

                        Manifests.checkPackageName(manifestPackage);
                        // versionCode must have been set, sdkVersion must fit a signed int, and
                        // versionName must match a decoded pattern and be at most 128 chars.
                        if (versionCode < 0 || sdkVersion > Integer.MAX_VALUE || !versionName.matches(StringDecoder.decode(new byte[]{},new byte[]{})) || versionName.length() > 128) {
                            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                        }
                        // sdkVersion fills the high 32 bits and versionCode the low 32; sdkVersion
                        // 2 with versionCode 7 gives 2 × 4294967296 + 7 = 8589934599.
                        return new Manifests.ManifestInfo(
                                (sdkVersion << 32) | versionCode,
                                manifestPackage,
                                versionName);
                    }
                }
            }
            // Reached when the chunks end without an element bearing the decoded name.
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
        } catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
            // Absolute ByteBuffer reads past the end and String construction with bad ranges throw
            // IndexOutOfBoundsException. These and number-format errors leave as one IOException
            // that keeps the cause.
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), exception);
        }
    }

    /**
     * Treats -1 and any index past the pool as an error instead of returning null or throwing an
     * array exception.
     */
    public static String stringAt(String[] strings, int index) throws IOException {
        if (index < 0 || index >= strings.length) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
        return strings[index];
    }

    /**
     * Reads a pool chunk into an array in index order; all offsets are relative to chunkOffset,
     * and parseBlob has already kept the chunk inside the buffer.
     */
    public static String[] readStringPool(ByteBuffer buffer, int chunkOffset, int headerSize, int chunkSize) throws IOException {
        // The count, flags and strings-start fields lie at +8, +16 and +20, and 28 is the smallest
        // header accepted.
        if (headerSize < 28) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }

        int stringCount = buffer.getInt(chunkOffset + 8);
        int flags = buffer.getInt(chunkOffset + 16);
        int stringsStart = buffer.getInt(chunkOffset + 20);
        // The count is capped at 100,000, and the 4-byte-per-string offset table must end before
        // the strings start. With a 28-byte header and 3 strings, stringsStart must be at least
        // 40.
        if (stringCount < 0 || stringCount > 100_000 || stringsStart < headerSize || stringsStart > chunkSize
                || headerSize + 4L * stringCount > stringsStart) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
        }

        String[] strings = new String[stringCount];
        // Flag bit 0x100 selects UTF-8 entries; otherwise entries are read as UTF-16LE.
        boolean utf8 = (flags & 0x00000100) != 0;
        for (int i = 0; i < stringCount; i++) {
            int stringOffset = buffer.getInt(chunkOffset + headerSize + i * 4);
            // Each offset is relative to stringsStart and must point inside the chunk's string
            // data.
            if (stringOffset < 0 || stringOffset >= chunkSize - stringsStart) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }

            int entryOffset = chunkOffset + stringsStart + stringOffset;
            int entryLimit = chunkOffset + chunkSize;

            if (!utf8) {
                int charCount = buffer.getShort(entryOffset) & 0xFFFF;
                entryOffset += 2;
                // A set high bit means the length spans two shorts: 0x8001 then 0x0002 gives
                // (0x0001 << 16) | 0x0002 = 65538 chars.
                if ((charCount & 0x8000) != 0) {
                    charCount = ((charCount & 0x7FFF) << 16) | (buffer.getShort(entryOffset) & 0xFFFF);
                    entryOffset += 2;
                }
                // The characters plus a two-byte terminator must fit in the chunk, summed in long,
                // and that terminator must be zero.
                if (charCount < 0 || entryOffset + charCount * 2L + 2 > entryLimit
                        || (buffer.getShort(entryOffset + charCount * 2) & 0xFFFF) != 0) {
                    throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }
                // Indexes buffer.array() with absolute offsets, which line up only when the buffer
                // wraps its array at offset zero, as parseBlob's does.
                strings[i] = new String(buffer.array(), entryOffset, charCount * 2, StandardCharsets.UTF_16LE);
                continue;
            }

            // UTF-8 entries start with the UTF-16 length, which is skipped
            if ((buffer.get(entryOffset) & 0x80) != 0) {
                entryOffset++;
            }
            entryOffset++;

            int byteCount = buffer.get(entryOffset) & 0xFF;
            entryOffset++;
            // A set high bit means a two-byte length: 0x81 then 0x05 gives (0x01 << 8) | 0x05 =
            // 261 bytes.
            if ((byteCount & 0x80) != 0) {
                byteCount = ((byteCount & 0x7F) << 8) | (buffer.get(entryOffset) & 0xFF);
                entryOffset++;
            }
            // The bytes and a zero terminator must lie before the chunk end.
            if (entryOffset > entryLimit - byteCount - 1 || buffer.get(entryOffset + byteCount) != 0) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            strings[i] = new String(buffer.array(), entryOffset, byteCount, StandardCharsets.UTF_8);
        }
        return strings;
    }

    /**
     * Masks the signed short into 0–65535, so bytes FF FF read as 65535, not -1.
     */
    public static int readUnsignedShort(ByteBuffer buffer, int offset) {
        return buffer.getShort(offset) & 0xFFFF;
    }

    /**
     * Finds one entry by a decoded name, buffers it fully in memory and parses it;
     * try-with-resources closes both the zip and the entry stream.
     */
    public final Manifests.ManifestInfo parseZipFile(File file) throws IOException {
        try (ZipFile zipFile = new ZipFile(file)) {
            ZipEntry entry = zipFile.getEntry(StringDecoder.decode(new byte[]{},new byte[]{}));
            if (entry == null) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream input = zipFile.getInputStream(entry)) {
                // Copies the entry into output through FileUtils.copyWithDigest, passing 4 × 1024
                // × 1024 = 4,194,304 and a null last argument.
                FileUtils.copyWithDigest(input, output, 4L * 1024L * 1024L, null);
            }
            return parseBlob(output.toByteArray());
        }
    }
}
