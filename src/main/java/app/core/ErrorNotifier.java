package app.core;

/** Hands a load's error to its listener on the loader's callback thread (TaskRunnable4 kind 6). */
public final class ErrorNotifier implements Runnable {
    public final UriFileLoader.LoadListener listener;
    public final Throwable error;
    public final int kind;

    public ErrorNotifier(UriFileLoader.LoadListener listener, Throwable error, int kind) {
        this.listener = listener;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        listener.onError(String.valueOf(error.getMessage()), error);
    }
}
