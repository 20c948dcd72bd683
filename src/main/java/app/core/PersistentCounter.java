/*
 * Keeps a counter file under an app's version directory and raises it by one per call. The read,
 * increment and write run under one static lock, and the new value is written to a temporary file
 * and renamed over the old one. The file holds a version int of 1 followed by one positive long.
 */
package app.core;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PersistentCounter {

    /**
     * Shared by every increment in this class loader, so concurrent callers cannot both read the
     * same value.
     */
    public static final Object LOCK = new Object();
    public static final String COUNTER_FILE_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static long increment(Context context, String appName) throws IOException {
        if (context == null || appName == null || appName.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        File versionRoot = AppDirs.getVersionRoot(context, appName);
        synchronized (LOCK) {
            // mkdirs can return false when another caller created the directory first, so
            // existence is checked again before failing.
            if (!versionRoot.isDirectory() && !versionRoot.mkdirs() && !versionRoot.isDirectory()) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            File counterFile = new File(versionRoot, COUNTER_FILE_NAME);
            // A missing file reads as 0, so the first increment returns 1.
            long lastValue = readCounter(counterFile);
            // Stops at Long.MAX_VALUE instead of wrapping to a negative value.
            if (lastValue == Long.MAX_VALUE) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            long nextValue = lastValue + 1L;
            // Write to a temporary file first, then rename over the counter file.
            File tempFile = new File(versionRoot, StringDecoder.decode(new byte[]{}, new byte[]{}));
            writeCounter(tempFile, nextValue);
            boolean mergeResult = tempFile.renameTo(counterFile);
            if (!mergeResult) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            return nextValue;
        }
    }

    public static long readCounter(File counterFile) throws IOException {
        if (!counterFile.isFile()) {
            return 0L;
        }
        long value;
        // Format: int version (1) followed by a positive long and nothing else.
        try (DataInputStream input = new DataInputStream(new FileInputStream(counterFile))) {
            if (input.readInt() != 1) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            value = input.readLong();
            // read() returning anything other than -1 means trailing bytes, so the file is
            // rejected rather than partly trusted.
            if (value <= 0L || input.read() != -1) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (EOFException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
        return value;
    }

    public static void writeCounter(File counterFile, long value) throws IOException {
        // Passing false truncates any leftover temporary file before writing.
        try (FileOutputStream fileOutput = new FileOutputStream(counterFile, false);
                DataOutputStream output = new DataOutputStream(fileOutput)) {
            output.writeInt(1);
            output.writeLong(value);
            output.flush();
            // Forces the bytes to storage before the caller renames, so the counter file is never
            // replaced by unsynced data.
            fileOutput.getFD().sync();
        }
    }
}
