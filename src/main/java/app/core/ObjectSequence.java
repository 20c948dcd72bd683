package app.core;

/** A sequence of objects; IndexedProvider adds access to its children by index. */
public interface ObjectSequence<T> {
}
