package app.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted UI commands, one class for several small jobs picked by {@code kind} (the first commit's kind-switch
 * style). Kind 6 is one tick of a PeriodicTask2 (while it is open it counts as running; a failure goes to its
 * error handler). Kind 16 shows the soft keyboard for a view (SoftInputController); kind 18 refreshes a
 * ScrollRefreshLayout's state once it is attached. Other kinds belong to their callers' areas.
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
            case 6: {
                PeriodicTask2 task = (PeriodicTask2) target;
                try {
                    synchronized (task) {
                        task.running = !task.closed;
                    }
                } catch (RuntimeException e) {
                    task.errorHandler.accept(e);
                }
                return;
            }
            case 16: {
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(view, 0);
                return;
            }
            case 18:
                ((ScrollRefreshLayout) target).updateState();
                return;
            default:
                throw new UnsupportedOperationException("TaskCommand kind " + kind);
        }
    }
}
