package app.core;

import android.app.Activity;

public final class ActivityRefreshTask implements Runnable {
    @Override
    public final void run() {
        Activity activity = AuthGate.currentActivity.get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || !activity.hasWindowFocus() || !AuthGate.isStored(activity)) {
            return;
        }
        AuthGate.openLoginScreen(activity);
    }
}
