/*
 * Wraps a cancellation callback and passes the cancel cause to it. It also acts as a Mapper2
 * itself, so it can be used wherever a cause-to-EmptyText function is expected.
 */
package app.core;

public final class CancelHandler extends CancelHandlerBase {
    public final Mapper2<Throwable, EmptyText> onCancel;

    public CancelHandler(Mapper2<? super Throwable, EmptyText> mapper2) {
        this.onCancel = (Mapper2<Throwable, EmptyText>) mapper2;
    }

    @Override
    public final void cancel(Throwable completedCauseMatchesItself) {
        this.onCancel.map(completedCauseMatchesItself);
    }

    @Override
    public final Object map(Object o) {
        cancel((Throwable) o);
        // Runs the cancel handler, then returns the shared EmptyText instance as the function
        // result.
        return EmptyText.INSTANCE;
    }

    @Override
    public final String toString() {
        return "InvokeOnCancel[" + this.onCancel.getClass().getSimpleName() + '@' + StringDecoder.identityHex(this) + "]";
    }
}
