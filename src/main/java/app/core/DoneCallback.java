package app.core;

/** Marks a continuation already released (kotlinx.coroutines CompletedContinuation). */
public final class DoneCallback implements ResultCallback<Object> {

    public static final DoneCallback INSTANCE = new DoneCallback();

    @Override
    public void onResult(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public Container getHolder() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
