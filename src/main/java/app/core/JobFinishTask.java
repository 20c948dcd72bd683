/*
 * Runnable that reports a SyncJobService job as finished, passing on the stored reschedule flag,
 * unless the shared cancelled flag has been set.
 */
package app.core;

import android.app.job.JobParameters;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JobFinishTask implements Runnable {
  public final SyncJobService service;
  public final AtomicBoolean cancelled;
  public final JobParameters params;
  public final boolean wantsReschedule;

  public JobFinishTask(SyncJobService service, AtomicBoolean cancelled, JobParameters params, boolean wantsReschedule) {
    this.service = service;
    this.cancelled = cancelled;
    this.params = params;
    this.wantsReschedule = wantsReschedule;
  }

  @Override
  public final void run() {
    ExecutorService executor = SyncJobService.executor;
    // The flag is read when the task runs, so a cancellation set after the task was queued still
    // suppresses jobFinished.
    if (!this.cancelled.get()) {
      this.service.jobFinished(this.params, this.wantsReschedule);
    }
  }
}
