package app.core;

import android.app.AppOpsManager;

/** One AppOps mode watch (HostBridge.watchAppOps): the manager and the listener to stop it with. */
public final class AppOpsWatch {
    public final AppOpsManager appOps;
    public final AppOpsListener opListener;

    public AppOpsWatch(AppOpsManager appOps, AppOpsListener opListener) {
        this.appOps = appOps;
        this.opListener = opListener;
    }
}
