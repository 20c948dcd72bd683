package app.core;

/** A context element that runs continuations somewhere (kotlinx.coroutines CoroutineDispatcher). */
public abstract class Dispatcher2 implements Container.KeyedElement {

    public abstract void dispatch(Container context, Runnable block);
}
