package app.core;

/** A unit of work in the coroutine-job copies (kotlinx.coroutines Job). */
public interface Step {
}
