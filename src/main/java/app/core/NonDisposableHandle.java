/*
 * Shared singleton whose dispose does nothing and whose handle returns false for every throwable.
 */
package app.core;

public final class NonDisposableHandle implements AppCallback, ChildHandle {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public final void dispose() { /* Do nothing */ }

    @Override
    public final String toString() { return "NonDisposableHandle"; };

    @Override
    public final boolean handle(Throwable p0) {
        return false;
    }
}
