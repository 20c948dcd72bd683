package app.core;

/** Runnables of several owners chosen by kind: 12 refreshes a PlanPickerView's visible-plan details. */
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
            case 12:
                ((PlanPickerView) target).requestDetailsUpdate();
                break;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
