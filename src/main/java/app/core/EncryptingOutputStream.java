/*
 * Wraps a ZipEntryOutputStream so every write first goes through an encoder built by the subclass
 * and then reaches the sink; finish marks the sink closed while close does nothing.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public abstract class EncryptingOutputStream<T extends StreamReader> extends OutputStream {
    public final ZipEntryOutputStream sink;

    public final T encoder;

    @Override
    public void write(int oneByte) throws IOException {
        this.write(new byte[]{(byte) oneByte});
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        this.write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // The encoder sees the range before the sink writes the same range of the same array, so
        // any change it makes to bytes is what the sink receives.
        this.encoder.read(offset, length, bytes);
        this.sink.write(bytes, offset, length);
    }

    @SuppressWarnings("unchecked")
    public EncryptingOutputStream(ZipEntryOutputStream sink, ZipEntryParams params,
            char[] password, boolean compress) throws IOException {
        this.sink = sink;
        // createEncoder runs during construction, before subclass field initializers.
        this.encoder = (T) this.createEncoder(params, password, compress);
    }

    public abstract StreamReader createEncoder(ZipEntryParams params, char[] password, boolean compress)
            throws IOException;

    // Marks the current entry as finished.
    public void finish() throws IOException {
        this.sink.closed = true;
    }

    @Override
    public final void close() throws IOException {
        // Leaves the entry stream open.
    }

}
