package app.core;

/** Marks HostBridge as a cancellable callback. */
public interface Cancellable {
}
