package app.core;

/**
 * Delayed UI checks picked by {@code kind} (the first commit's kind-switch style). Kinds 13 and 16 re-check a
 * ScrollRefreshLayout's refresh state. Other kinds belong to their callers' areas.
 */
public final class TimeoutTask implements Runnable {

    public final int kind;

    public final Object target;

    public TimeoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13:
            case 16:
                ((ScrollRefreshLayout) target).updateState();
                return;
            default:
                throw new UnsupportedOperationException("TimeoutTask kind " + kind);
        }
    }
}
