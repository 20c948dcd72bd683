package app.core;

/**
 * Kind-switch Runnable. Kind 0: tells a MiniAppLauncher caller (payload) that the launch failed. Kind 1: the write hook of a ConfigReader2 made by withWriteHook (the
 * reader's own hook, then the added one).
 */
public final class BackgroundTask6 implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public BackgroundTask6(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ActivityLauncher.Callback) payload).onLaunchFailed();
                return;
            case 1:
                ((ConfigReader2) target).runWriteHook();
                ((Runnable) payload).run();
                return;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
