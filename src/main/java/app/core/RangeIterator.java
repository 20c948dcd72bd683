/*
 * Iterates ints from start toward end by step, inclusive of end, boxing each value for next and
 * refusing remove.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RangeIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int next;

    /**
     * An empty range, with start above end for a positive step or below it otherwise, begins with
     * hasMore false; end must be reachable from start in whole steps for iteration to stop.
     */
    public RangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        if (step > 0) {
            if (start <= end) {
                hasMore = true;
                next = start;
            } else {
                hasMore = false;
                next = end;
            }
        } else {
            if (start >= end) {
                hasMore = true;
                next = start;
            } else {
                hasMore = false;
                next = end;
            }
        }
    }

    /**
     * Returns the current value and advances; reaching end returns it once and clears hasMore, so
     * start 1, end 7, step 3 yields 1, 4, 7 and a further call throws NoSuchElementException.
     */
    public final int nextInt() {
        int current = next;
        if (current == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
        } else {
            next = current + step;
        }
        return current;
    }

    @Override
    public final boolean hasNext() {
        return hasMore;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }
}
