package app.core;

import android.view.View;

/**
 * Runnables of several owners chosen by kind: 12 is a plan picker's layout update (a new layout pass; its global
 * layout listener then refreshes the visible plan's details); 13, 16 and 18 re-check a ScrollRefreshLayout's refresh
 * state (18 once it is attached); 2 ends a PairingService pairing that got no code in time.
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
            case 2:
                ((PairingService) target).endWithMessage(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case 12:
                ((View) target).requestLayout();
                break;
            case 13:
            case 16:
            case 18:
                ((ScrollRefreshLayout) target).updateState();
                break;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
