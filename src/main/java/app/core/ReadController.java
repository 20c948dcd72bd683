package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of the I/O pump that ActionRunnable2 kind 8 runs between a native handle and a pair of streams:
 * mode 1 copies what the handle yields to the output, any other mode feeds the input's bytes to the handle.
 * The pump waits while not running and stops once closed.
 */
public final class ReadController {
    // Pause between two idle polls.
    public static final long CHECK_NANOS = 10_000_000L;

    public final AtomicBoolean closed = new AtomicBoolean();
    public final Object stateLock = new Object();
    public final Object operationLock = new Object();
    public boolean running;
    public final int mode;
    public final long timeout;
    public final byte[] buffer;
    public final InputStream stream;
    public final OutputStream out;

    public ReadController(int mode, long timeout, int bufferSize, InputStream stream, OutputStream out) {
        this.mode = mode;
        this.timeout = timeout;
        this.buffer = new byte[bufferSize];
        this.stream = stream;
        this.out = out;
    }

    public final OutputStream output() {
        return out;
    }

    // Writes the first count bytes of the buffer; the count, or -1 when the stream fails.
    public final int writeOut(int count, OutputStream target) {
        try {
            target.write(buffer, 0, count);
            target.flush();
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    public final void close() {
        if (closed.getAndSet(true)) {
            return;
        }
        synchronized (stateLock) {
            running = false;
            stateLock.notifyAll();
        }
    }
}
