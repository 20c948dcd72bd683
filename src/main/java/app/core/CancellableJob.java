package app.core;

/** A job that can be cancelled with a cause (kotlinx.coroutines JobSupport). */
public interface CancellableJob {
    boolean cancelWithCause(Throwable cause);
}
