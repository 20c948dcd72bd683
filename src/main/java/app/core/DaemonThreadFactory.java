package app.core;

import java.util.concurrent.ThreadFactory;

// Daemon threads for one of the app's single-thread workers; kind tells the worker apart in the name.
public final class DaemonThreadFactory implements ThreadFactory {
    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, StringDecoder.decode(new byte[]{}, new byte[]{}) + kind);
        thread.setDaemon(true);
        return thread;
    }
}
