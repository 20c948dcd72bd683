package app.core;

/** Link a child job keeps to its parent (kotlinx.coroutines ChildHandle). */
public interface ParentLink {
    boolean handle(Throwable cause);
}
