package app.core;

/** Base of the continuation copies (kotlin.coroutines.jvm.internal.BaseContinuationImpl). */
public abstract class ResumableStep {

    public final ResultCallback<Object> completion;

    public ResumableStep(ResultCallback<Object> completion) {
        this.completion = completion;
    }

    public abstract void release();

    public abstract Container getPipeline();
}
