/*
 * Asynchronous call that resets one stream on an Http2Connection with error code 9 and then drops
 * it from the connection's stream map. The stored headers are only null-checked before the reset.
 */
package app.core;

import java.io.IOException;
import java.util.List;

public final class StreamReadTask extends AsyncCall {
    public final Http2Connection connection;
    public final List headers;
    public final int streamId;

    public StreamReadTask(String str, Http2Connection connection, int i, List list) {
        super(str, true);
        this.connection = connection;
        this.streamId = i;
        this.headers = list;
    }

    @Override // app.core.AsyncCall
    public final long execute() {
        ArrayUtils2 client = this.connection.holder;
        List requestHeaders = this.headers;
        client.getClass();
        Preconditions.checkNotNull("requestHeaders", requestHeaders);
        try {
            // The stream map is updated under the connection's lock, and only after the reset
            // frame is written.
            this.connection.writer.rstStream(this.streamId, 9);
            synchronized (this.connection) {
                this.connection.streams.remove(this.streamId);
            }
            return -1L;
        } catch (IOException e) {
            return -1L;
        }
    }
}
