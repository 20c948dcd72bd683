/*
 * Holds a named, labeled, revisioned list of entries and converts it to and from a big-endian
 * binary form. Both constructors validate every field, so parse rejects bad input by reading raw
 * fields and rebuilding objects through them. toBytes and parse must handle fields in the same
 * order: header, name, label and entry count, then kind, timestamp, key, value and digest for each
 * entry. Every string uses one length-prefixed UTF-8 encoding, shared through writeString and
 * readString.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public final class Manifest {

    /**
     * Checked with matches(), so the whole string must fit the pattern; the constructors apply
     * these to names, labels, entry keys and file-entry values.
     */
    public static final Pattern namePattern =
            Pattern.compile(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    public static final Pattern labelPattern =
            Pattern.compile(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    public static final Pattern keyPattern =
            Pattern.compile(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    public static final Pattern valuePattern =
            Pattern.compile(StringDecoder.decode(new byte[]{},
                new byte[]{}));

    /**
     * First int of every serialized manifest; parse rejects input that starts with any other int,
     * and also input with a different major or minor version.
     */
    private static final int MAGIC_NUMBER     = 0x4D435049;
    private static final int MAJOR_VERSION    = 1;
    private static final int MINOR_VERSION    = 0;
    private static final int MAX_FILE_SIZE    = 64 * 1024;
    /**
     * These caps count UTF-8 bytes in writeString and readString; MAX_LABEL_SIZE and
     * MAX_VALUE_SIZE are also checked against char counts in the constructors.
     */
    private static final int MAX_NAME_SIZE    = 32;
    private static final int MAX_LABEL_SIZE   = 255;
    private static final int MAX_ENTRY_COUNT  = 64;
    private static final int MAX_KEY_SIZE     = 255;
    private static final int MAX_VALUE_SIZE   = 128;
    private static final int DIGEST_SIZE      = 32;

    /**
     * The only accepted kinds: a directory must have an empty value, and a file a value of at most
     * 128 chars that matches valuePattern.
     */
    private static final int ENTRY_DIRECTORY = 1;
    private static final int ENTRY_FILE      = 2;

    public static final class Entry {

        public final int kind;
        public final String key;
        public final String value;
        public final long timestamp;
        public final byte[] digest;

        /**
         * Rejects kinds other than 1 and 2, negative timestamps and digests that are not exactly
         * 32 bytes, then checks the value according to the kind.
         */
        public Entry(int kind, String key, String value, long timestamp, byte[] digest) {
            if ((kind != ENTRY_DIRECTORY && kind != ENTRY_FILE) ||
                    !keyPattern.matcher(key).matches() ||
                    timestamp < 0 || digest == null || digest.length != DIGEST_SIZE)
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if ((kind == ENTRY_DIRECTORY && !value.isEmpty()) ||
                    (kind == ENTRY_FILE && (value.length() > MAX_VALUE_SIZE||
                            !valuePattern.matcher(value).matches())))
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.kind = kind;
            this.key = key;
            this.value = value;
            this.timestamp = timestamp;
            // Cloned so later writes to the caller's array cannot change this entry's digest or
            // its hash.
            this.digest = digest.clone();
        }

        @Override public boolean equals(Object obj) {
            if      (this == obj  )
                return true;
            else if (!(obj instanceof Entry))
                return false;
            else {
                Entry other = (Entry)obj;
                return kind == other.kind &&
                        timestamp == other.timestamp &&
                        key.equals(other.key) &&
                        value.equals(other.value) &&
                        Arrays.equals(digest, other.digest);
            }
        }

        /**
         * The digest is folded in with Arrays.hashCode because Objects.hash would hash the array
         * by identity, which would disagree with equals comparing contents.
         */
        @Override public int hashCode() {
            var prime = 31;
            var result = Objects.hash(kind, key, value, timestamp);
            result = prime * result + Arrays.hashCode(digest);
            return result;
        }

    }

    public final String name;
    public final String label;
    public final long revision;
    public final List<Entry> entries;


    public Manifest(String name, String label, long revision, List<Entry> entries) {
        if (name == null || !namePattern.matcher(name).matches() ||
                label == null || !labelPattern.matcher(label).matches() || label.length() > MAX_LABEL_SIZE ||
                revision < 0 || entries == null || entries.isEmpty() || entries.size() > MAX_ENTRY_COUNT)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // Copy the entries and validate them: unique keys, unique values for
        // non-directory entries, and exactly one directory entry placed first
        List<Entry> tmpEntries = new ArrayList<>(entries.size());
        var keys = new HashSet<String>();
        var values = new HashSet<String>();
        var rootCount = 0;
        for (Entry entry : entries) {
            // A null entry or a repeated key fails. Directory entries skip the value check, so
            // their empty value never counts as a duplicate; keys a, b, a fail on the third entry.
            if (entry == null || !keys.add(entry.key))
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (entry.kind == ENTRY_DIRECTORY)
                rootCount++;
            else if (!values.add(entry.value))
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            tmpEntries.add(entry);
        }
        // get(0) cannot fail because empty lists were rejected above; [dir, fileA] passes, while
        // [fileA, dir] or two directories fail.
        if (rootCount != 1 || tmpEntries.get(0).kind != ENTRY_DIRECTORY)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        this.name = name;
        this.label = label;
        this.revision = revision;
        // The copy is wrapped read-only, so changes to the caller's list after construction never
        // reach this manifest.
        this.entries = Collections.unmodifiableList(tmpEntries);
    }

    /**
     * A name, label, key or value whose UTF-8 form exceeds its cap makes writeString throw
     * IllegalArgumentException partway through.
     */
    public byte[] toBytes() {
        List<Entry> entries = this.entries;
        try {
            var bout = new ByteArrayOutputStream();
            var out = new DataOutputStream(bout);
            out.writeInt(MAGIC_NUMBER);
            out.writeShort(MAJOR_VERSION);
            out.writeShort(MINOR_VERSION);
            out.writeLong(revision);
            writeString(out, name, MAX_NAME_SIZE);
            writeString(out, label, MAX_LABEL_SIZE);
            out.writeInt(entries.size());
            for (Entry entry : entries) {
                out.writeInt(entry.kind);
                out.writeLong(entry.timestamp);
                writeString(out, entry.key, MAX_KEY_SIZE);
                writeString(out, entry.value, MAX_VALUE_SIZE);
                out.write(entry.digest);
            }
            out.close();

            byte[] result = bout.toByteArray();
            if (result.length > MAX_FILE_SIZE)
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return result;

        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not throw IOException, so reaching this point
            // is treated as an internal error.
            throw new AssertionError(e);
        }
    }

    /**
     * Every failure, whether a bad header, a truncated field, an out-of-range count or a field a
     * constructor rejects, surfaces as IllegalArgumentException.
     */
    public static Manifest parse(byte[] b) {
        if (b == null || b.length == 0 || b.length > MAX_FILE_SIZE)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            var dis = new DataInputStream(new ByteArrayInputStream(b));
            try {
                // Read main header fields
                if (dis.readInt() != MAGIC_NUMBER || dis.readUnsignedShort() != MAJOR_VERSION
                        || dis.readUnsignedShort() != MINOR_VERSION)
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                long revision = dis.readLong();
                String name = readString(dis, MAX_NAME_SIZE);
                String label = readString(dis, MAX_LABEL_SIZE);
                int numEntries = dis.readInt();
                // The count is bounded to 1..64 before it sizes the list, so a corrupt count such
                // as 0x7FFFFFFF cannot cause a huge allocation.
                if (numEntries <= 0 || numEntries > MAX_ENTRY_COUNT)
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                List<Entry> entries = new ArrayList<>(numEntries);

                // Read entries
                for (int i = 0; i < numEntries; i++) {
                    int kind = dis.readInt();
                    long timestamp = dis.readLong();
                    String key = readString(dis, MAX_KEY_SIZE);
                    String value = readString(dis, MAX_VALUE_SIZE);
                    var digest = new byte[DIGEST_SIZE];
                    dis.readFully(digest);
                    // Each entry goes through the Entry constructor, so its fields are validated
                    // as soon as they are read.
                    entries.add(new Entry(kind, key, value, timestamp, digest));
                }

                // Any byte left after the last entry rejects the input, so a valid manifest
                // followed by extra data is refused.
                if (dis.read() != -1)
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return new Manifest(name, label, revision, entries);

            } finally {
                dis.close();
            }
        } catch (EOFException e) {
            // readInt and readFully throw EOFException when the input ends mid-field; this catch
            // must precede the IOException one, since EOFException is its subclass.
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        } catch (IOException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    public static String readString(DataInputStream dis, int maxLen) throws IOException {
        // The prefix is unsigned, 0 to 65535, and is checked against maxLen before the buffer is
        // allocated. Malformed UTF-8 decodes to replacement characters instead of failing here.
        int len = dis.readUnsignedShort();
        if (len > maxLen)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        var b = new byte[len];
        dis.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public static void writeString(DataOutputStream dos, String s, int maxLen) throws IOException {
        // A null string is written as length 0, so it reads back as an empty string.
        if (s == null)
            s = "";
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The cap counts bytes, not chars, so each non-ASCII char uses two to four of it; since
        // every cap is at most 255, the length fits writeShort's 16 bits.
        if (b.length > maxLen)
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dos.writeShort(b.length);
        dos.write(b);
    }

    @Override public boolean equals(Object obj) {
        if      (this == obj)
            return true;
        else if (!(obj instanceof Manifest))
            return false;
        else {
            Manifest other = (Manifest)obj;
            // The entry lists compare element by element in order, so the same entries in a
            // different order make two manifests unequal.
            return revision == other.revision &&
                    name.equals(other.name) &&
                    label.equals(other.label) &&
                    entries.equals(other.entries);
        }
    }

    @Override public int hashCode() {
        return Objects.hash(name, label, revision, entries);
    }

}
