package app.core;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/** Passes bytes on while counting them into counter[0]; refuses to pass more than limit bytes. */
public final class LimitedSink extends ForwardingSink {
    public final long[] counter;
    public final long limit;

    public LimitedSink(Sink delegate, long[] counter, long limit) {
        super(delegate);
        this.counter = counter;
        this.limit = limit;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        if (counter[0] + byteCount > limit) {
            throw new IOException("body over " + limit + " bytes");
        }
        counter[0] += byteCount;
        super.write(source, byteCount);
    }
}
