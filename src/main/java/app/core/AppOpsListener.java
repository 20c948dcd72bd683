package app.core;

import android.app.AppOpsManager;

public final class AppOpsListener implements AppOpsManager.OnOpChangedListener {
    public final OpWatcher.Handle target;

    public AppOpsListener(TaskHandle h) {
        target = h;
    }

    @Override
    public final void onOpChanged(String op, String packageName) {
        TaskHandle th = (TaskHandle) target;
        if (th.scheduler.packageName.equals(packageName)) {
            th.scheduler.executor.execute(new SyncCallbackTask(th.scheduler, th.startTime, th.interval, op, (OpListener) th.task, (PendingRequest) th.callback));
        }
    }
}
