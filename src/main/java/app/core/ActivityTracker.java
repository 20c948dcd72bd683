/*
 * Forwards activity lifecycle events to Analytics. The Analytics constructor registers it on the
 * Application. A resume becomes Analytics.enterScreen and a pause becomes Analytics.onPaused,
 * except for four excluded activity types. The other callbacks do nothing.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override public final void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public final void onActivityStarted(Activity activity) {}

    @Override
    public final void onActivityResumed(Activity activity) {
        // The same four types are excluded again in onActivityPaused, so every other activity gets
        // a matching enter and pause pair and these four get neither.
        if (activity instanceof WxBaseActivity
                || activity instanceof MainActivity
                || activity instanceof WebPageActivity
                || activity instanceof DownloadActivity
        ) {
            return;
        }
        // The activity is passed as the context so enterScreen can inspect its intent. The screen
        // name is a fixed decoded value and the detail is empty.
        Analytics.enterScreen(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), "");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity instanceof WxBaseActivity
                || activity instanceof MainActivity
                || activity instanceof WebPageActivity
                || activity instanceof DownloadActivity
        ) {
            return;
        }
        Analytics.onPaused();
    }

    @Override public final void onActivityStopped(Activity activity) {}
    @Override public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override public final void onActivityDestroyed(Activity activity) {}
}
