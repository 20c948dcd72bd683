/*
 * Adapts a blocking InputStream to the Source3 interface by reading directly into the tail segment
 * of a Buffer2. Each read checks the timeout first, fills at most one segment, and updates the
 * buffer's size. Closing closes the wrapped stream.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import okio.Timeout;

public final class SourceStream implements Source3 {
    public final InputStream input;
    public final Timeout timeout;

    public SourceStream(InputStream input, Timeout timeout) {
        Preconditions.checkNotNull("timeout", timeout);
        this.input = input;
        this.timeout = timeout;
    }

    @Override // app.core.Source3
    public final long read(Buffer2 buffer, long byteCount) throws IOException {
        Preconditions.checkNotNull("sink", buffer);
        // A zero count returns immediately without checking the timeout or touching the stream.
        if (byteCount == 0) {
            return 0L;
        }
        if (byteCount < 0) {
            throw new IllegalArgumentException(AppBootstrap.appendLong(byteCount, "byteCount < 0: ").toString());
        }
        try {
            this.timeout.throwIfReached();
            Segment segment = buffer.writableSegment(1);
            // Reads no more than the space left in the 8192-byte segment. For example, with limit
            // 8000 and byteCount 1000, only 192 bytes are requested.
            int toRead = (int) Math.min(byteCount, 8192 - segment.limit);
            int bytesRead = this.input.read(segment.data, segment.limit, toRead);
            if (bytesRead == -1) {
                // At end of stream, a segment that already holds unread data stays in the buffer;
                // an empty one was added just for this read, so it is popped and returned to the
                // pool.
                if (segment.pos != segment.limit) {
                    return -1L;
                }
                buffer.head = segment.pop();
                SegmentPool.recycle(segment);
                return -1L;
            }
            segment.limit += bytesRead;
            long size = buffer.size;
            long count = bytesRead;
            buffer.size = size + count;
            return count;
        } catch (AssertionError e) {
            // Only AssertionErrors that CommonUtils.isGetSockNameFailure recognizes become
            // IOExceptions; any others are rethrown unchanged.
            if (CommonUtils.isGetSockNameFailure(e)) {
                throw new IOException(e);
            }
            throw e;
        }
    }

    @Override // app.core.Source3
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override // app.core.Source3, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.input.close();
    }

    public final String toString() {
        return "source(" + this.input + ")";
    }
}
