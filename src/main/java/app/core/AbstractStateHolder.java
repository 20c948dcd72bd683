/*
 * Holds a resumable step's subscriber callback and the container it runs in. On release, any
 * subscriber still held is handed to the dispatcher found in that container. The field is then
 * replaced with a shared done marker, and release does this whatever branch it takes. Both release
 * and getPipeline require the container to be present.
 */
package app.core;

public abstract class AbstractStateHolder extends ResumableStep {
    /**
     * Transient, so Java serialization skips it; the constructor passes its argument only to the
     * superclass and leaves this field unassigned.
     */
    public transient ResultCallback<Object> subscriber;
    public final Container pipeline;

    public AbstractStateHolder(ResultCallback<Object> subscriber, Container pipeline) {
        super(subscriber);
        this.pipeline = pipeline;
    }

    // Not meant to be used; always fails.
    public AbstractStateHolder() {
        super(null);
        throw null;
    }

    @Override
    public final void release() {
        ResultCallback<Object> subscriber = this.subscriber;
        // Skips dispatch when nothing is held or the step is its own subscriber.
        if (subscriber != null && subscriber != this) {
            Container pipeline = this.pipeline;
            Preconditions.checkNotNull(pipeline);
            // Looks up the dispatcher element by its creator key; a missing element fails the null
            // check below.
            Container.Element element = pipeline.get(ContinuationDispatcher.Creator.INSTANCE);
            Preconditions.checkNotNull(element);
            ((ContinuationDispatcher) element).dispatch(subscriber);
        }
        this.subscriber = DoneCallback.INSTANCE;
    }

    @Override
    public final Container getPipeline() {
        Container container = this.pipeline;
        Preconditions.checkNotNull(container);
        return container;
    }
}
