package app.core;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Executor backed by a Handler. */
public final class MainThreadPoster implements Executor { public final Handler handler;

    public MainThreadPoster(Handler handler) { this.handler = handler; }

    @Override
    public void execute(Runnable command) { handler.post(command); }
}
