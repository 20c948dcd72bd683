/*
 * Wraps an output stream, forwarding every write to `out` and adding each write's length to
 * `written`. Single-byte and whole-array writes go through the three-argument write, so counting
 * happens in one place. Position queries prefer a zip4j SplitOutputStream's own file pointer and
 * split counter, and otherwise fall back to the running count. `out` must be set before any write
 * or close.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream implements ValueReader {
    public OutputStream out;
    public long written;

    @Override
    public final void write(int b) throws IOException {
        byte[] single = {(byte) b};
        // A one-byte array lets the single-byte path share the counting write below.
        write(single, 0, 1);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
        // The count is added only after the wrapped write returns, so a write that throws is not
        // counted.
        this.written += (long) len;
    }

    @Override
    public final void close() throws IOException {
        this.out.close();
    }

    @Override
    public final int readInt() {
        if (isRandomAccess()) {
            // This is the split file counter, and only for a split archive; any other target gives
            // 0.
            return ((net.lingala.zip4j.io.outputstream.SplitOutputStream) this.out).getCurrentSplitFileCounter();
        }
        return 0;
    }

    @Override
    public final long readLong() throws IOException {
        OutputStream outputStream = this.out;
        if (outputStream instanceof net.lingala.zip4j.io.outputstream.SplitOutputStream) {
            return ((net.lingala.zip4j.io.outputstream.SplitOutputStream) outputStream).getFilePointer();
        }
        // For any stream other than a split stream, the position is the number of bytes passed
        // through this wrapper.
        return this.written;
    }

    public final boolean isRandomAccess() {
        OutputStream outputStream = this.out;
        if (outputStream instanceof net.lingala.zip4j.io.outputstream.SplitOutputStream) {
            return ((net.lingala.zip4j.io.outputstream.SplitOutputStream) outputStream).isSplitZipFile();
        }
        return false;
    }
}
