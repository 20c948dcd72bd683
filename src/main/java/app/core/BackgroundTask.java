package app.core;

/**
 * Kind-switch Runnable. Kind 0 is the clean-up UriPermissionStore runs before it changes its grant;
 * what that step did is not in the project (its call site passes only the app context), so it does
 * nothing here.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;

    public BackgroundTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}
