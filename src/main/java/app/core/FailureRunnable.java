package app.core;

/** UI step after a failed sync-entry change (DialogTask mode 2, kind 2): shows the error state (the error itself is logged by finishTask). */
public final class FailureRunnable implements Runnable {
    public final MainActivity host;
    public final int kind;

    public FailureRunnable(MainActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        host.setStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), true, true);
    }
}
