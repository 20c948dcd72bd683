package app.core;

/** A job state that is not final yet (kotlinx.coroutines Incomplete). */
public interface Incomplete {

    boolean isValid();

    AlwaysActiveNode getStatus();
}
