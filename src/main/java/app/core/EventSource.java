/*
 * Abstract base whose subclasses implement execute; it holds a copy-on-write list of cancellable
 * listeners, which can be iterated while being changed, an optional callbacks supplier and a
 * started flag.
 */
package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EventSource {
    public final CopyOnWriteArrayList<androidx.activity.Cancellable> listeners;
    public ValueSupplier<EmptyText> callbacks;
    public boolean started = false;

    public abstract void execute();

    public EventSource() {
        this.listeners = new CopyOnWriteArrayList<androidx.activity.Cancellable>();
    }
}
