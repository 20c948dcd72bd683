package app.core;

<<<<<<< HEAD
import android.view.View;

/**
 * Runnables of several owners chosen by kind: 12 is a plan picker's layout update (a new layout pass; its global
 * layout listener then refreshes the visible plan's details).
 */
public final class TimeoutTask implements Runnable {
    public final int kind;
=======
/**
 * Delayed UI checks picked by {@code kind} (the first commit's kind-switch style). Kinds 13, 16 and 18 re-check a
 * ScrollRefreshLayout's refresh state (18 once it is attached). Other kinds belong to their callers' areas.
 */
public final class TimeoutTask implements Runnable {

    public final int kind;

>>>>>>> libs
    public final Object target;

    public TimeoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
<<<<<<< HEAD
            case 12:
                ((View) target).requestLayout();
                break;
            default:
                throw new IllegalStateException("kind " + kind);
=======
            case 13:
            case 16:
            case 18:
                ((ScrollRefreshLayout) target).updateState();
                return;
            default:
                throw new UnsupportedOperationException("TimeoutTask kind " + kind);
>>>>>>> libs
        }
    }
}
