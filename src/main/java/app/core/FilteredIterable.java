package app.core;

import java.util.Iterator;
import java.util.function.Predicate;

/** The items of another Iterable that the predicate accepts. */
public final class FilteredIterable<T> implements Iterable<T> {
    public final FilteredIterable2<T> filtered;

    public FilteredIterable(Iterable<T> source, Predicate<? super T> predicate) {
        this.filtered = new FilteredIterable2<>(source, true, predicate);
    }

    @Override
    public Iterator<T> iterator() {
        return filtered.iterator();
    }
}
