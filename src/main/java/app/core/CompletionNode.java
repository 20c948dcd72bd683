package app.core;

/** A completion handler bound to its job (kotlinx.coroutines JobNode). */
public abstract class CompletionNode {

    public CancellableJob job;

    public final CancellableJob getJob() {
        return job;
    }

    public abstract Object invoke(Object cause);

    public abstract void onCompleted(Throwable cause);
}
