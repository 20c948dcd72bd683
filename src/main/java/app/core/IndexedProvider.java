/*
 * A sequence of objects that can also return a child sequence for a given integer index.
 */
package app.core;

public interface IndexedProvider<T> extends ObjectSequence<T> {
    ObjectSequence<T> childAt(int i);
}
