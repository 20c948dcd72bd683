/*
 * Keeps 32-byte keys in a process-wide map keyed by trimmed bundle path, guarded by one lock, and
 * falls back to a key file for the default path. Arrays stored or returned are copies, and a
 * replaced or removed key is zeroed in place. writeKeyFile creates the file that readKey later
 * loads, while putKey and clearKey manage only the in-memory entries.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

public final class SecretKeyCache {
    /**
     * Every access to entries happens inside synchronized(lock), since HashMap itself does not
     * coordinate threads.
     */
    public static final Object lock = new Object();
    public static final HashMap<String, byte[]> entries = new HashMap<>();

    public static void clearKey(final String bundlePath) {
        synchronized (lock) {
            // Normalizing first makes "a" and " a " clear the same entry; a path with no entry is
            // ignored.
            final byte[] removed = entries.remove(normalizeKey(bundlePath));
            if (removed != null) {
                Arrays.fill(removed, (byte) 0);
            }
        }
    }

    public static byte[] generateKey() {
        // A fresh SecureRandom fills 32 bytes; the key is returned only and not cached.
        final byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    // Only non-zero 32-byte keys are accepted; the previous key is wiped.
    public static void putKey(final String bundlePath, final byte[] key) throws IOException {
        if (key.length != 32) {
            throw new IOException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
        }
        boolean allZero = true;
        for (byte b : key) {
            if (b != 0) {
                allZero = false;
                break;
            }
        }
        if (allZero) {
            throw new IOException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
        }
        final String normalized = normalizeKey(bundlePath);
        // The caller's array is copied and the path normalized before the lock is taken, so later
        // changes to the caller's array never alter the cached key.
        final byte[] keyCopy = Arrays.copyOf(key, key.length);
        synchronized (lock) {
            final byte[] previous = entries.put(normalized, keyCopy);
            if (previous != null) {
                Arrays.fill(previous, (byte) 0);
            }
        }
    }

    // Returns a copy of the cached key, or reads exactly 32 bytes from the key file.
    public static byte[] readKey(final File keyFile, final String bundlePath, final String defaultKeyPath) throws IOException {
        final byte[] cached;
        synchronized (lock) {
            final byte[] value = entries.get(normalizeKey(bundlePath));
            // The copy is made while the lock is held, so a concurrent clearKey or putKey cannot
            // zero the bytes between lookup and copy.
            cached = value == null ? null : Arrays.copyOf(value, value.length);
        }
        if (cached != null) {
            return cached;
        }
        // Without a cached entry only the default key path may fall back to the file; any other
        // path fails.
        if (!StringDecoder.decode(
                new byte[]{},
                new byte[]{}).equals(defaultKeyPath)) {
            throw new IOException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
        }
        final byte[] key = new byte[32];
        try (FileInputStream inputStream = new FileInputStream(keyFile)) {
            int offset = 0;
            // read may return fewer bytes than asked, so the loop continues until all 32 are
            // filled; reaching end of stream first means a short file and fails.
            while (offset < key.length) {
                final int read = inputStream.read(key, offset, key.length - offset);
                if (read < 0) {
                    throw new IOException(StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}));
                }
                offset += read;
            }
            // One more read must hit end of stream, so a file longer than 32 bytes is rejected
            // rather than truncated.
            if (inputStream.read() != -1) {
                throw new IOException(StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}));
            }
        }
        // A key loaded from the file is not added to the cache.
        return key;
    }

    // Writes a new random key to a temporary file made readable only by the owner before the key goes in, then moves it into place.
    public static void writeKeyFile(final File keyFile) throws IOException {
        final SecureRandom secureRandom = new SecureRandom();
        final File parent = keyFile.getParentFile();
        // The parent directory must exist or be created; a path with no parent fails.
        if (parent == null || !(parent.isDirectory() || parent.mkdirs())) {
            throw new IOException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
        }
        final byte[] key = new byte[32];
        try {
            secureRandom.nextBytes(key);
            final File temporaryFile = new File(parent, keyFile.getName() + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
            // A leftover temporary file is removed so the file is created anew.
            if (temporaryFile.exists() && !temporaryFile.delete()) {
                throw new IOException(StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}));
            }
            try (FileOutputStream outputStream = new FileOutputStream(temporaryFile)) {
                // The false calls with ownerOnly false clear each permission for all users, then
                // owner read and write are restored, before any key byte is written; any step
                // failing deletes the file.
                if (!temporaryFile.setReadable(false, false)
                        || !temporaryFile.setWritable(false, false)
                        || !temporaryFile.setExecutable(false, false)
                        || !temporaryFile.setReadable(true, true)
                        || !temporaryFile.setWritable(true, true)) {
                    temporaryFile.delete();
                    throw new IOException(StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}));
                }
                outputStream.write(key);
                // sync forces the bytes to storage before the rename exposes the file under its
                // final name.
                outputStream.getFD().sync();
            }
            // The old key file is deleted first because File.renameTo is not guaranteed to replace
            // an existing target.
            if (keyFile.exists() && !keyFile.delete()) {
                temporaryFile.delete();
                throw new IOException(StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}));
            }
            if (!temporaryFile.renameTo(keyFile)) {
                temporaryFile.delete();
                throw new IOException(StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}));
            }
        } finally {
            // The local key bytes are zeroed whether the write succeeded or threw.
            Arrays.fill(key, (byte) 0);
        }
    }

    // Blank names map to a default entry.
    public static String normalizeKey(final String bundlePath) {
        // Non-blank names are trimmed, so " a " and "a" share one entry.
        return bundlePath == null || bundlePath.trim().isEmpty()
                ? StringDecoder.decode(
                new byte[]{},
                new byte[]{})
                : bundlePath.trim();
    }
}
