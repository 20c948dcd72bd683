/*
 * Runs one of four tasks chosen by kind, casting target to the type that task needs and using
 * stamp as its request stamp, generation or page stamp.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TaskRunnable6 implements Runnable {
    public final Object target;
    public final long stamp;
    public final int kind;

    public TaskRunnable6(Object target, long stamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.stamp = stamp;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Context context = (Context) this.target;
                long requestStamp = this.stamp;
                boolean changed = false;
                try {
                    ServiceLocator locator = ServiceLocator.create(context);
                    // The saved result decides whether a UI refresh is posted afterwards.
                    changed = ActivityGuard.saveVerification(context, locator.checkAppUpdate(), requestStamp);
                } catch (Exception e) {
                    // A failed save leaves changed as false.
                } finally {
                    // The flag is cleared under the ActivityGuard class lock on success and
                    // failure alike, so a later refresh can start.
                    synchronized (ActivityGuard.class) {
                        ActivityGuard.refreshing = false;
                    }
                }
                if (changed) {
                    // The refresh task goes onto the main looper's queue, so it runs on the main
                    // thread.
                    Looper mainLooper = Looper.getMainLooper();
                    (new Handler(mainLooper)).post(new ActivityRefreshTask());
                }
                break;
            case 1:
                EventMonitor monitor = (EventMonitor) this.target;
                long expectedGeneration = this.stamp;
                Object lock = monitor.lock;
                synchronized (lock) {
                    // Stale request or the monitor became active again.
                    if (monitor.generation != expectedGeneration || monitor.active) {
                        // This break leaves the switch and releases the lock, so unregistering is
                        // skipped.
                        break;
                    }
                }
                ((EventMonitor.Registrar) monitor.owner).unregisterAll();
                // Unregistering and resetting opened run outside the lock, after the generation
                // check passed.
                monitor.opened = false;
                break;
            case 2:
                CancelableSession session = (CancelableSession) this.target;
                long stamp = this.stamp;
                Runnable onCancel;
                CancelableSession sessionLock = session;
                synchronized (sessionLock) {
                    // For example, session generation 5 with stamp 4 breaks out, and onCancel is
                    // not run.
                    if (!session.active || session.generation != stamp) {
                        break;
                    }
                    onCancel = session.onCancel;
                }
                // The callback is read inside the lock but run after it is released, so it never
                // runs while holding the session monitor.
                onCancel.run();
                break;
            default:
                // Clears the cached URL and query, then rebuilds the search state with a fresh
                // primary filter and this stamp, keeping listing, query and secondary filter.
                MainActivity activity = (MainActivity) this.target;
                activity.baseUrl = null;
                activity.lastQuery = null;
                SearchState previous = activity.store;
                SearchState.Criteria primaryCriteria = new SearchState.Criteria("", StringDecoder.decode(new byte[]{}, new byte[]{}), false);
                SearchState.Criteria secondaryCriteria = previous.secondaryFilter;
                SearchState.Listing listing = previous.listing;
                SearchState.Query query = previous.query;
                long pageStamp = this.stamp;
                activity.store = new SearchState(listing, query, primaryCriteria, secondaryCriteria, pageStamp);
                PageState pageState = activity.state;
                // An active page restarts with the new stamp; any other state only re-renders.
                if (pageState == PageState.ACTIVE) {
                    activity.restartWith(pageStamp);
                    break;
                }

                activity.renderPage();
        }
    }
}
