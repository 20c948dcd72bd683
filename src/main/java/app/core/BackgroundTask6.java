package app.core;

/**
 * Kind-switch Runnable. Kind 0: tells a MiniAppLauncher caller (payload) that the launch failed. Kind 1: the write hook of a ConfigReader2 made by withWriteHook (the
 * reader's own hook, then the added one). Kind 4: on PairingService's worker, once the running connection attempt is
 * done, ends pairing on the main thread with the message (payload). Kind 7: DownloadActivity's download or check failed.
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
            case 4: {
                PairingService service = (PairingService) target;
                service.mainHandler.post(new Task(service, 1, payload));
                return;
            }
            default:
                ((DownloadActivity) target).showFailure((Exception) payload);
                return;
        }
    }
}
