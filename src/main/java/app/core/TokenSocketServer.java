/*
 * Runs a local socket server under a random name and holds a copy of a 32-byte key. The
 * constructor starts a daemon thread running TaskCommand with this server. Callers then block in
 * awaitReady, which waits up to 20 seconds on readyLatch and rethrows any failure the thread
 * stored. close sets closed, closes the socket, interrupts the thread and zeroes the key copy.
 */
package app.core;

import android.net.LocalServerSocket;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TokenSocketServer implements AutoCloseable {

    public static final byte[] EMPTY_KEY = {};

    public static final int TOKEN_HEADER_LENGTH = EMPTY_KEY.length + 33;

    public final LocalServerSocket serverSocket;

    public final Thread acceptThread;

    public final CountDownLatch readyLatch = new CountDownLatch(1);

    public final byte[] secretKey;

    public final String socketName;

    public volatile boolean closed;

    public volatile Throwable failure;

    public TokenSocketServer(final LocalServerSocket serverSocket, final String socketName, final byte[] key) {
        this.serverSocket = serverSocket;
        this.socketName = socketName;
        // A private copy, so zeroing it in close leaves the caller's array intact.
        secretKey = Arrays.copyOf(key, key.length);
        acceptThread = new Thread(new TaskCommand(2, this), StringDecoder.decode(new byte[]{}, new byte[]{}));
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public static TokenSocketServer create(final byte[] key) throws IOException {
        if (key.length != 32) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            // Random socket name so other processes cannot guess it.
            final byte[] nameBytes = new byte[0x10];
            new SecureRandom().nextBytes(nameBytes);
            final StringBuilder name = new StringBuilder(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Each of the 16 random bytes is formatted as an unsigned value from 0 to 255 and
            // appended. Names longer than 96 characters are rejected.
            for (int i = 0; i < 0x10; ++i) {
                name.append(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), nameBytes[i] & 0xff));
            }
            if (name.length() > 96) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else try {
                return new TokenSocketServer(new LocalServerSocket(name.toString()), name.toString(), key);
            } finally {
                // The random bytes are wiped whether or not opening the socket succeeds.
                Arrays.fill(nameBytes, (byte) 0);
            }
        }
    }

    @Override
    public final void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (final IOException ignored) {
        }
        acceptThread.interrupt();
        Arrays.fill(secretKey, (byte) 0);
    }

    public final void awaitReady() throws IOException, InterruptedException {
        if (!readyLatch.await(20000L, TimeUnit.MILLISECONDS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            final Throwable error = failure;
            if (error != null) {
                // An IOException passes through unchanged; any other failure is wrapped in a new
                // IOException.
                if (error instanceof IOException) {
                    throw (IOException) error;
                } else {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), error);
                }
            }
        }
    }
}
