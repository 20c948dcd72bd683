package app.core;

/** List of completion handlers of a job (kotlinx.coroutines NodeList). */
public final class AlwaysActiveNode extends java.util.concurrent.CopyOnWriteArrayList<Object> {
}
