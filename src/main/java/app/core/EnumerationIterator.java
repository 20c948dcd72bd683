/*
 * Adapts an Enumeration to a read-only Iterator: hasNext and next delegate directly to the
 * enumeration, so exhaustion behaves as the enumeration does, and remove always throws.
 */
package app.core;

import java.util.Enumeration;
import java.util.Iterator;

public final class EnumerationIterator implements Iterator<Object>, kotlin.jvm.internal.markers.KMappedMarker {
    public final Enumeration<Object> enumeration;

    public EnumerationIterator(Enumeration<Object> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    @Override
    public Object next() {
        return enumeration.nextElement();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
