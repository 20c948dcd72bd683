package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;

/**
 * Runnables of several owners chosen by kind: 6 is one tick of a PeriodicTask2 (while it is open it counts as
 * running; a failure goes to its error handler); 17 snaps a plan picker's card row (a HorizontalScrollView over a row
 * of cards) to the card nearest its scroll position once the finger is up; 16 shows the soft keyboard for a view
 * (SoftInputController).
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
                break;
            }
            case 16: {
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(view, 0);
                break;
            }
            case 17: {
                HorizontalScrollView row = (HorizontalScrollView) target;
                ViewGroup cards = (ViewGroup) row.getChildAt(0);
                int nearest = -1;
                for (int i = 0; i < cards.getChildCount(); i++) {
                    if (nearest < 0 || Math.abs(cards.getChildAt(i).getLeft() - row.getScrollX())
                            < Math.abs(cards.getChildAt(nearest).getLeft() - row.getScrollX())) {
                        nearest = i;
                    }
                }
                if (nearest >= 0) {
                    row.smoothScrollTo(cards.getChildAt(nearest).getLeft(), 0);
                }
                break;
            }
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
