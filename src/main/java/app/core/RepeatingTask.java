/*
 * Runs a task repeatedly on a held Handler, reposting itself after each run with a fixed delay
 * until it is closed. Cancellation is a flag guarded by this object's lock; close sets it and
 * removes any pending post.
 */
package app.core;

public final class RepeatingTask implements Processor2.Stream2, Runnable {
   public boolean cancelled;
   public final long delayMillis;
   public final CacheCleaner.HandlerHolder handler;
   public final Runnable task;

   public RepeatingTask(CacheCleaner.HandlerHolder handler, TaskAction task, long delayMillis) {
      this.handler = handler;
      this.task = task;
      this.delayMillis = delayMillis;
   }

   @Override
   public synchronized void close() {
      if (!this.cancelled) {
         this.cancelled = true;
         // Removes queued posts of this object.
         this.handler.handler.removeCallbacks(this);
      }
   }

   @Override
   public synchronized boolean flush() {
      return !this.cancelled;
   }

   @Override
   public synchronized boolean isFinished() {
      return !this.cancelled;
   }

   @Override
   public void run() {
      synchronized (this) {
         if (this.cancelled) {
            return;
         }
      }

      try {
         this.task.run();
      } catch (RuntimeException e) {
         // A failing run does not stop the schedule.
         StringDecoder.decode(new byte[]{},
                 new byte[]{});
         StringDecoder.decode(new byte[]{},
                 new byte[]{});
      }

      synchronized (this) {
         if (!this.cancelled) {
            // Reposts only if still not cancelled.
            this.handler.handler.postDelayed(this, this.delayMillis);
         }
      }
   }
}
