package app.core;

import java.io.Closeable;
import java.io.IOException;
import okio.Timeout;

/** A stream of bytes read into a segment buffer (okio.Source over this tree's Segment/Buffer2 copies). */
public interface Source3 extends Closeable {

    long read(Buffer2 sink, long byteCount) throws IOException;

    Timeout timeout();
}
