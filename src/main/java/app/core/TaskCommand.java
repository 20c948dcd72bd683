package app.core;

/**
 * Runnables of several owners chosen by kind: 17 settles a plan picker's card row once the finger is up
 * (the nearest card snaps into place).
 */
public final class TaskCommand implements Runnable {
    public final int kind;
    public final Object target;

    public TaskCommand(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17: {
                PlanPickerView.SnapScrollView row = (PlanPickerView.SnapScrollView) target;
                if (!row.touching && row.getParent() instanceof PlanPickerView) {
                    PlanPickerView picker = (PlanPickerView) row.getParent();
                    picker.selectPlan(picker.selectedIndex, true);
                }
                break;
            }
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
