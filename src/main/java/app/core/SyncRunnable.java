package app.core;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SyncJobService's job body: checks the pack state and finishes the job, asking for a retry while work is pending.
 * The pack download and apply (UpdateStore.run with its downloader and applier) is joined by the update issue.
 */
public final class SyncRunnable implements Runnable {
    public final SyncJobService service;
    public final Context context;
    public final AtomicBoolean stopFlag;
    public final JobParameters params;
    public final int kind;

    public SyncRunnable(SyncJobService service, Context context, AtomicBoolean stopFlag, JobParameters params, int kind) {
        this.service = service;
        this.context = context;
        this.stopFlag = stopFlag;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public final void run() {
        boolean reschedule = !stopFlag.get() && SyncJobService.getStateStore(context).hasPendingWork();
        new Handler(Looper.getMainLooper()).post(new JobFinishTask(service, stopFlag, params, reschedule));
    }
}
