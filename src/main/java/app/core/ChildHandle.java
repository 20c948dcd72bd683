package app.core;

/** Link from a child job to its parent (kotlinx.coroutines ChildHandle). */
public interface ChildHandle {
    boolean handle(Throwable cause);
}
