/*
 * Closeable session around a SocketHandshake built on a ParcelFileDescriptor. The descriptor is
 * either opened through NativeBridge (mode 0) or supplied by the caller (mode 1). awaitReady and
 * close pass straight to the handshake.
 */
package app.core;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class ParcelFileSession implements AutoCloseable {

    public final SocketHandshake delegate;
    public final int mode;
    
    public static final byte[] emptyKey = {};
    public static final byte[] emptyAlt = {};

    public ParcelFileSession(SocketHandshake handle, int kind) {
        this.mode = kind;
        this.delegate = handle;
    }

    public static ParcelFileSession openNew() throws IOException {
        ParcelFileDescriptor fd = NativeBridge.openDescriptor();
        // A null descriptor is reported as IOException before any handshake is built.
        if (fd == null) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        try {
            SocketHandshake handle = SocketHandshake.create(fd, emptyKey, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return new ParcelFileSession(handle, 0);
        } catch (RuntimeException | Error | IOException e) {
            // Closing the descriptor before rethrowing keeps it from staying open when creating
            // the handshake fails with any of the caught exception types.
            fd.close();
            throw e;
        }
    }

    public static ParcelFileSession fromDescriptor(ParcelFileDescriptor fd) throws IOException {
        return new ParcelFileSession(
            SocketHandshake.create(fd, emptyAlt, StringDecoder.decode(new byte[]{}, new byte[]{})), 1
        );
    }

    public void awaitReady() throws IOException, InterruptedException {
        delegate.awaitReady();
    }

    @Override
    public final void close() {
        // Both branches call delegate.close, so mode does not change how the session closes.
        switch (mode) {
            case 0: {
                delegate.close();
                break;
            }
            default: {
                delegate.close();
                break;
            }
        }
    }
}
