package app.core;

import android.app.Activity;

public final class ActivityRefreshTask implements Runnable {
    @Override
    public final void run() {
        Activity activity = ActivityGuard.currentActivity.get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || !activity.hasWindowFocus() || !ActivityGuard.isForcedUpdateStored(activity)) {
            return;
        }
        ActivityGuard.openUpdateScreen(activity);
    }
}
