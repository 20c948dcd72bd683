package app.core;

/** A listener registration; closing it removes the listener. */
public interface Registration extends AutoCloseable {
}
