package app.core;

/** What a scheduler task runs under (kotlinx.coroutines.scheduling TaskContext). */
public interface ValueHolder2 {
}
