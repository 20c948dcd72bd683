/*
 * Forwards app-op change callbacks to the watcher's executor, queuing a SyncCallbackTask with the
 * handle's sequence, flags, callbacks and the changed op.
 */
package app.core;

import android.app.AppOpsManager;

public final class AppOpsListener implements AppOpsManager.OnOpChangedListener {
    public final OpWatcher.Handle target;

    public AppOpsListener(TaskHandle h) {
        target = h;
    }

    @Override
    public final void onOpChanged(String op, String packageName) {
        // The constructor only accepts a TaskHandle, so this cast always holds.
        TaskHandle th = (TaskHandle) target;
        // Changes reported for other packages are ignored.
        if (th.watcher.packageName.equals(packageName)) {
            th.watcher.executor.execute(new SyncCallbackTask(th.watcher, th.sequence, th.flags, op, (OpListener) th.whenDone, (PendingRequest) th.callback));
        }
    }
}
