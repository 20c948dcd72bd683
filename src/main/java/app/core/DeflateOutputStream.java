/*
 * Compresses every byte written to it with the Deflater held in the public field and passes each
 * compressed chunk to the wrapped cipher stream through super.write. The deflater and outBuffer
 * fields are not set by the constructor and must be assigned before the first write.
 */
package app.core;

import java.io.IOException;
import java.util.zip.Deflater;

public final class DeflateOutputStream extends WrappingOutputStream {
    public Deflater deflater;
    public byte[] outBuffer;

    public DeflateOutputStream(SimpleCipherOutputStream out) {
        super(out);
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public final void write(int value) throws IOException {
        write(new byte[]{(byte) value}, 0, 1);
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        Deflater deflater = this.deflater;
        deflater.setInput(buffer, offset, length);
        // Deflates until the deflater has taken all the input; a pass can return 0 bytes while
        // input is still pending, so only non-empty chunks are forwarded.
        while (!deflater.needsInput()) {
            int count = this.deflater.deflate(this.outBuffer, 0, this.outBuffer.length);
            if (count > 0) {
                super.write(this.outBuffer, 0, count);
            }
        }
    }

    @Override
    public final void finish() throws IOException {
        Deflater deflater = this.deflater;
        // If the deflater is already finished, draining is skipped, but end and super.finish still
        // run.
        if (!deflater.finished()) {
            deflater.finish();
            while (!deflater.finished()) {
                int count = this.deflater.deflate(this.outBuffer, 0, this.outBuffer.length);
                if (count > 0) {
                    super.write(this.outBuffer, 0, count);
                }
            }
        }
        // end releases the deflater, so no write may follow finish.
        deflater.end();
        super.finish();
    }
}
