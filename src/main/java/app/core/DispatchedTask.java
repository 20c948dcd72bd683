package app.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Kind-switch task of a verification client; kind 4: an activity of the app is shown. */
public final class DispatchedTask implements Runnable {
    public final VerificationClient client;
    public final int kind;
    public final Activity activity;

    public DispatchedTask(VerificationClient client, int kind, Activity activity) {
        this.client = client;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        client.currentActivity = new WeakReference<>(activity);
    }
}
