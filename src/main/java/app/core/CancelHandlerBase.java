package app.core;

/** A cancellation handler that is also a Throwable -> Unit function (kotlinx.coroutines CancelHandler). */
public abstract class CancelHandlerBase implements Mapper2<Object, Object> {

    public abstract void cancel(Throwable cause);
}
