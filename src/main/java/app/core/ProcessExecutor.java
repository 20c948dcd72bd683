package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs helper processes: worker threads and a bounded read of a process stream (BackgroundTask2 kind 1). */
public final class ProcessExecutor {
    private ProcessExecutor() {
    }

    /** Reads the stream to its end, keeping at most the buffer's limit; returns the text kept. */
    public static String readLimited(InputStream in, Buffer2 buffer) throws IOException {
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.append(chunk, n);
        }
        return buffer.toString();
    }

    /** A byte buffer that keeps the first {@code limit} bytes written to it. */
    public static final class Buffer2 {
        public final byte[] data;
        public int size;

        public Buffer2(int limit) {
            data = new byte[limit];
        }

        public void append(byte[] chunk, int length) {
            int kept = Math.min(length, data.length - size);
            System.arraycopy(chunk, 0, data, size, kept);
            size += kept;
        }

        @Override
        public String toString() {
            return new String(data, 0, size, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public interface ExecutorFactory {
        ExecutorService createExecutor();
    }

    /** Daemon worker threads. */
    public static final class WorkerThreadFactory implements ThreadFactory {
        public final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "worker-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
