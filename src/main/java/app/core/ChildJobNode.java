/*
 * Links a child completion node to its job: a cancellation exception counts as handled, and any
 * other error is passed to the job as a cancellation cause.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class ChildJobNode extends CompletionNode implements ParentLink {
    @Override
    public final boolean handle(Throwable e) {
        CancellableJob f = getJob();
        // Returns true without touching the job for a CancellationException; otherwise the job's
        // own cancelWithCause result decides.
        return e instanceof CancellationException ? true : f.cancelWithCause(e);
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable e = (Throwable) obj;
        getJob();
        throw null;
    }

    @Override
    public final void onCompleted(Throwable e) {
        getJob();
        throw null;
    }
}
