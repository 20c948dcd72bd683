package app.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnables of several owners chosen by kind: 17 settles a plan picker's card row once the finger is up (the
 * selected card, nearest the scroll position, snaps into place); 16 shows the soft keyboard for a view
 * (SoftInputController); 18 re-checks a ScrollRefreshLayout's refresh state once it is attached.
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
            case 16: {
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(view, 0);
                break;
            }
            default:
                ((ScrollRefreshLayout) target).updateState();
                break;
        }
    }
}
