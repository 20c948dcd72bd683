package app.core;

/** Told of a change of a watched AppOps operation (OpWatcher.startWatching). */
public interface PendingRequest extends OpWatcher.Listener {
    void onOpChanged(String op, long flags);
}
