package app.core;

import android.view.View;

/**
 * Runnables of several owners chosen by kind: 12 is a plan picker's layout update (a new layout pass; its global
 * layout listener then refreshes the visible plan's details); 13 re-checks a ScrollRefreshLayout's refresh
 * state; 2 ends a PairingService pairing that got no code in time.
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
            default:
                ((ScrollRefreshLayout) target).updateState();
                break;
        }
    }
}
