/*
 * A byte buffer node in a circular doubly linked list, where the bytes from pos up to limit are
 * unread. Owning segments hold an 8192-byte array and may receive writes. sharedCopy views the
 * same array without owning it.
 */
package app.core;

public final class Segment {
	public final byte[] data;
	public final boolean owner;
	/**
	 * Set once more than one segment sees the array. A shared sink is never compacted, because
	 * shifting its bytes would move data that another segment reads.
	 */
	public boolean shared;
	public int pos;
	public int limit;
	public Segment next;
	public Segment prev;

	public Segment() {
		this.data = new byte[8192];
		this.owner = true;
		this.shared = false;
	}

	public Segment(byte[] data, int pos, int limit, boolean shared) {
		Checks.notNullParameter("data", data);
		this.data = data;
		this.pos = pos;
		this.limit = limit;
		this.shared = shared;
		this.owner = false;
	}

	public final Segment pop() {
		Segment result;
		// A segment linked only to itself is the last one, so returning null tells the caller the
		// list is now empty.
		if (this.next != this) {
			result = this.next;
		} else {
			result = null;
		}

		Segment neighbor = this.prev;
		Checks.notNull(neighbor);
		neighbor.next = this.next;
		neighbor = this.next;
		Checks.notNull(neighbor);
		neighbor.prev = this.prev;
		this.next = null;
		this.prev = null;
		return result;
	}

	public final void push(Segment segment) {
		Checks.notNullParameter("segment", segment);
		// Inserts the given segment directly after this one.
		segment.prev = this;
		segment.next = this.next;
		Segment oldNext = this.next;
		Checks.notNull(oldNext);
		oldNext.prev = segment;
		this.next = segment;
	}

	public final Segment sharedCopy() {
		this.shared = true;
		return new Segment(this.data, this.pos, this.limit, true);
	}

	public final void writeTo(Segment sink, int byteCount) {
		Checks.notNullParameter("sink", sink);
		if (!sink.owner) {
			throw new IllegalStateException("only owner can write".toString());
		} else {
			int sinkLimit = sink.limit;
			int newLimit = sinkLimit + byteCount;
			byte[] sinkData = sink.data;
			// Example: a sink at pos 5000 and limit 8000 with byteCount 1000 needs 9000. Its 3000
			// unread bytes move to offset 0, and the write lands at 3000, ending at limit 4000.
			if (newLimit > 8192) {
				if (sink.shared) {
					throw new IllegalArgumentException();
				}

				int sinkPos = sink.pos;
				if ((newLimit - sinkPos) > 8192) {
					throw new IllegalArgumentException();
				}

				// Move the sink's unread bytes to the start of its buffer.
				System.arraycopy(sinkData, sinkPos, sinkData, 0, sinkLimit - sinkPos);
				sink.limit -= sink.pos;
				sink.pos = 0;
			}

			int destOffset = sink.limit;
			System.arraycopy(this.data, this.pos, sinkData, destOffset, byteCount);
			sink.limit += byteCount;
			this.pos += byteCount;
		}
	}
}
