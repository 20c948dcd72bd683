package app.core;

/** Source of fresh segments for Buffer2 (okio.SegmentPool without the reuse: freed segments go to the GC). */
public final class SegmentPool {

    public static Segment take() {
        return new Segment();
    }

    public static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException("segment is still linked");
        }
    }
}
