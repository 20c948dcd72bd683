/*
 * Adapts a Stream for for-each loops; iterator() is a terminal stream operation, so the wrapper
 * can be iterated once.
 */
package app.core;

import java.util.Iterator;
import java.util.stream.Stream;

public final class StreamIterable<T> implements Iterable<T> {

    public final Stream<T> stream;

    public StreamIterable(Stream<T> stream) {
        this.stream = stream;
    }

    @Override
    public Iterator<T> iterator() {
        return stream.iterator();
    }
}
