package app.core;

/**
 * UI end of TaskRunnable's plan sync for a pending app action: the account's plans are shown in the membership section
 * and, when they could be taken, the app of the action opens. Dropped once the action is no longer the pending one.
 */
public final class BackgroundTask4 implements Runnable {
    public final MainActivity activity;
    public final MainActivity.PendingRequest pending;
    public final Request request;
    public final ConfigParser.Bundle2 bundle;
    public final MainActivity.Target2 target;
    /** The event of the plan that was linked (0: none, the plan is held without one). */
    public final long eventId;
    public final boolean primary;

    public BackgroundTask4(MainActivity activity, MainActivity.PendingRequest pending, Request request,
            ConfigParser.Bundle2 bundle, MainActivity.Target2 target, long eventId, boolean primary) {
        this.activity = activity;
        this.pending = pending;
        this.request = request;
        this.bundle = bundle;
        this.target = target;
        this.eventId = eventId;
        this.primary = primary;
    }

    @Override
    public final void run() {
        if (!activity.isActive(pending)) {
            return;
        }
        activity.cancelPending();
        if (!activity.applyPlan(request, bundle, target)) {
            activity.renderPage();
            return;
        }
        activity.startDetailActivity(pending.action);
    }
}
