package app.core;

/** A resource that ResourceSlot starts when it becomes current and closes when it is replaced or stale. */
public interface StartableResource {
    void start();

    void close();
}
