package app.core;

/** Element that takes intercepted continuations back (kotlin.coroutines.ContinuationInterceptor). */
public interface ContinuationDispatcher extends Container.KeyedElement {

    void dispatch(ResultCallback<?> continuation);

    final class Creator implements Container.Key<ContinuationDispatcher> {
        public static final Creator INSTANCE = new Creator();
    }
}
