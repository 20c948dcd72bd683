package app.core;

/** Indexed set of elements handed to continuations (kotlin.coroutines.CoroutineContext). */
public interface Container {

    Element get(Key<?> key);

    interface Element {
    }

    interface KeyedElement extends Element {
    }

    interface Key<E> {
    }
}
