package app.core;

/** Subscribes an activity (MainActivity) to a TransferController's states. */
public final class ActivityWrapper implements TransferController.Listener {
    public final Object target;

    public ActivityWrapper(Object target) {
        this.target = target;
    }
}
