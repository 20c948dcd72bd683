package app.core;

import java.nio.ByteBuffer;

public class BufferView {
    public int offset;
    public ByteBuffer data;
    public int start;
    public int limit;

    public BufferView() {
        // Creates the shared instance on first use.
        if (SharedInstance.instance == null) {
            SharedInstance.instance = new SharedInstance();
        }
    }

    // Reads a short relative to start, or 0 when the offset is past the limit.
    public final int readShort(int shortOffset) {
        return shortOffset < this.limit ? data.getShort(start + shortOffset) : 0;
    }
}
