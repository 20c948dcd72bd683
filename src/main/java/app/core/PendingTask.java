package app.core;

/** A task whose completion state AppUtils.dispatchResult hands to a ResultCallback (kotlinx DispatchedTask role). */
public abstract class PendingTask {
    public abstract Object takeState();

    /** The failure the state holds, null when it is a success. */
    public abstract Throwable getExceptionalResult(Object state);

    public abstract Object getSuccessfulResult(Object state);
}
