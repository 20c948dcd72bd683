package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;

/**
 * Runnables of several owners chosen by kind: 17 snaps a plan picker's card row (a HorizontalScrollView over a row
 * of cards) to the card nearest its scroll position once the finger is up; 16 shows the soft keyboard for a view
 * (SoftInputController); 18 re-checks a ScrollRefreshLayout's refresh state once it is attached. PeriodicTask2's kind 6 tick is not written: its callback has no method in the project, and
 * naming PeriodicTask2 here would tie this class to HostBridge's build.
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
