package app.core;

/** A session request's answer (SendTask) handed to its callback on the UI thread. */
public final class SuccessTask implements Runnable {
    public final MainActivity store;
    public final ApiException.RequestInfo step;
    public final ApiException.Response response;
    public final MainActivity.Callback2 callback;

    public SuccessTask(MainActivity store, ApiException.RequestInfo step, ApiException.Response response,
            MainActivity.Callback2 callback) {
        this.store = store;
        this.step = step;
        this.response = response;
        this.callback = callback;
    }

    @Override
    public final void run() {
        store.paused = false;
        if (callback != null) {
            callback.onResponse(step, response);
        }
    }
}
