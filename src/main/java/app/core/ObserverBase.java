package app.core;

/** Base of the resume-once continuation copy (kotlinx.coroutines ScopeCoroutine). */
public abstract class ObserverBase<T> {

    public abstract void onNext(Object data);

    public abstract void onError(Object error);
}
