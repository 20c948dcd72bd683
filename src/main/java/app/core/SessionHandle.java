package app.core;

/** A resource that a CancelableSession closes on reset. */
public interface SessionHandle extends AutoCloseable {
}
