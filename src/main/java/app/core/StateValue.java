package app.core;

/** A job state a list operation expects (kotlinx.coroutines Incomplete state). */
public interface StateValue {
}
