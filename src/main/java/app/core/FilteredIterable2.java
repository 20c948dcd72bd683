package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/** The items of another Iterable for which the predicate gives {@code sendWhen}. */
public final class FilteredIterable2<T> implements Iterable<T> {
    public final Iterable<T> source;
    public final boolean sendWhen;
    public final Predicate<? super T> predicate;

    public FilteredIterable2(Iterable<T> source, boolean sendWhen, Predicate<? super T> predicate) {
        this.source = source;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
        return new FilteredIterator<>(this);
    }

    public static final class FilteredIterator<T> implements Iterator<T> {
        public final Iterator<T> items;
        public final FilteredIterable2<T> owner;
        public T nextItem;
        public boolean ready;

        public FilteredIterator(FilteredIterable2<T> owner) {
            this.owner = owner;
            this.items = owner.source.iterator();
        }

        @Override
        public boolean hasNext() {
            while (!ready && items.hasNext()) {
                T item = items.next();
                if (owner.predicate.test(item) == owner.sendWhen) {
                    nextItem = item;
                    ready = true;
                }
            }
            return ready;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            ready = false;
            return nextItem;
        }
    }
}
