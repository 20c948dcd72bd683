package app.core;

/**
 * Kind 0: PairingService's main-thread work, run only while pairing is active and still the same session.
 * Kind 9: NetworkMonitor's retry, which ActionRunnable2 kind 9 does (writes the snapshot once if a retry is pending).
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long session;
    public final Runnable task;

    public DispatchTask(int kind, Object target) {
        this(target, 0L, null, kind);
    }

    public DispatchTask(Object target, long session, Runnable task, int kind) {
        this.kind = kind;
        this.target = target;
        this.session = session;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind == 0) {
            PairingService service = (PairingService) target;
            if (service.active && service.generation == session) {
                task.run();
            }
            return;
        }
        new ActionRunnable2(9, target).run();
    }
}
