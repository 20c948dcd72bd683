/*
 * JobService that runs pending sync work on one shared background thread. scheduleIfNeeded keeps
 * at most one job under a fixed id while setup is complete and the update store reports pending
 * work, and cancels it otherwise. onStartJob gives each run a fresh stop flag and returns true,
 * telling the system the work continues after the method returns; onStopJob raises that flag and
 * asks for a reschedule while work remains.
 */
package app.core;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncJobService extends JobService {
    private static final int SYNC_JOB_ID = 5002753;
    /**
     * A single thread means submitted runs are processed one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public AtomicBoolean stopFlag;

    public static UpdateStore getStateStore(final Context context) {
        // The no-backup directory keeps the state file out of automatic backups.
        return new UpdateStore(new File(context.getNoBackupFilesDir(), StringDecoder.decode(
                new byte[]{},
                new byte[]{})));
    }

    public static void scheduleIfNeeded(final Context context) {
        final Context appContext = context.getApplicationContext();
        final JobScheduler jobScheduler = appContext.getSystemService(JobScheduler.class);
        if (jobScheduler == null) {
            return;
        }
        if (SetupPrefs.hasCompletedSetup(appContext) && getStateStore(appContext).hasPendingWork()) {
            // An already pending job is left alone, because scheduling the same id again would
            // replace it.
            if (jobScheduler.getPendingJob(SYNC_JOB_ID) != null) {
                return;
            }
            // Requires any network connection, and retries start at 30 seconds and grow
            // exponentially.
            final JobInfo job = new JobInfo.Builder(
                    SYNC_JOB_ID,
                    new ComponentName(appContext, SyncJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build();
            jobScheduler.schedule(job);
            return;
        }
        jobScheduler.cancel(SYNC_JOB_ID);
    }

    @Override
    public final boolean onStartJob(final JobParameters params) {
        // A new flag for each start means stopping one run cannot cancel a later run that replaced
        // the field.
        stopFlag = new AtomicBoolean(false);
        final Context context = getApplicationContext();
        executor.execute(new SyncRunnable(this, context, stopFlag, params, 1));
        return true;
    }

    @Override
    public final boolean onStopJob(final JobParameters params) {
        if (stopFlag != null) {
            stopFlag.set(true);
        }
        // Returning true asks the system to reschedule the stopped job.
        return SetupPrefs.hasCompletedSetup(this) && getStateStore(this).hasPendingWork();
    }
}
