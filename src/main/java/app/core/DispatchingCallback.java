package app.core;

/** A ResultCallback that forwards to its delegate and carries the delegate's thread-context marker. */
public final class DispatchingCallback implements ResultCallback {
    public final ResultCallback delegate;
    public final Object countOrElement;

    public DispatchingCallback(ResultCallback delegate, Object countOrElement) {
        this.delegate = delegate;
        this.countOrElement = countOrElement;
    }

    @Override
    public void onResult(Object result) {
        delegate.onResult(result);
    }

    @Override
    public Container getHolder() {
        return delegate.getHolder();
    }
}
