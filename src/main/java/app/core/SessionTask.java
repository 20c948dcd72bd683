package app.core;

/**
 * UI continuation of a plan load posted to MainActivity. Kind 1: DeferredTask read the account's plan catalogue and
 * synced it; the membership section shows it and the page is built again.
 */
public final class SessionTask implements Runnable {
    public final MainActivity session;
    public final Request request;
    public final ConfigParser.Bundle2 bundle;
    public final MainActivity.Target2 target;
    public final int kind;

    public SessionTask(MainActivity session, Request request, ConfigParser.Bundle2 bundle, MainActivity.Target2 target,
            int kind) {
        this.session = session;
        this.request = request;
        this.bundle = bundle;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!session.applyPlan(request, bundle, target)) {
            session.setSearch(target.message, true);
            return;
        }
        session.renderPage();
    }
}
