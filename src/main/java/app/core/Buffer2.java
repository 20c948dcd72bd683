package app.core;

/** Circular list of segments with a byte count (okio.Buffer, only the parts SourceStream fills). */
public final class Buffer2 {

    public Segment head;

    public long size;

    /** A segment at the tail with room for at least {@code minimumCapacity} bytes. */
    public Segment writableSegment(int minimumCapacity) {
        if (minimumCapacity < 1 || minimumCapacity > 8192) {
            throw new IllegalArgumentException("unexpected capacity");
        }
        if (head == null) {
            Segment result = SegmentPool.take();
            head = result;
            result.prev = result;
            result.next = result;
            return result;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > 8192 || !tail.owner) {
            Segment next = SegmentPool.take();
            tail.push(next);
            return next;
        }
        return tail;
    }
}
