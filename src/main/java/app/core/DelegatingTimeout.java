/*
 * Wraps an okio Timeout and passes every overridden call straight to the wrapped instance, so
 * deadline and timeout settings read and change that instance's state, not this object's. Methods
 * that return a Timeout return what the delegate returns, not this wrapper.
 */
package app.core;

import java.io.IOException;
import okio.Timeout;
import java.util.concurrent.TimeUnit;

/** A timeout that forwards operations to another timeout. */
public final class DelegatingTimeout extends Timeout {
    /**
     * Public and non-final, so it can be replaced after construction, and later calls then act on
     * the new timeout.
     */
    public Timeout delegate;

    public DelegatingTimeout(Timeout delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Timeout clearDeadline() {
        return delegate.clearDeadline();
    }

    @Override
    public final Timeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override
    public final long deadlineNanoTime() {
        return delegate.deadlineNanoTime();
    }

    @Override
    public final Timeout deadlineNanoTime(long duration) {
        return delegate.deadlineNanoTime(duration);
    }

    @Override
    public final boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public final void throwIfReached() throws IOException {
        delegate.throwIfReached();
    }

    @Override
    public final Timeout timeout(long timeout, TimeUnit unit) {
        return delegate.timeout(timeout, unit);
    }

    @Override
    public final long timeoutNanos() {
        return delegate.timeoutNanos();
    }
}
