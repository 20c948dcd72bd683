/*
 * Deferred callback that hands its captured upload state to Analytics.onUploadDone when run,
 * adding only a fixed 30000L argument.
 */
package app.core;

import org.json.JSONObject;

public final class TimedCallTask implements Runnable {
    public final Analytics owner;
    public final long id, v, d;
    public final JSONObject buffer;
    public final JSONObject payload;
    public final Uploader.Result listener;
    public final boolean flag;
    public final EventStore.CallbackInfo resultCallback;

    public TimedCallTask(Analytics owner, long id, JSONObject buffer, boolean flag,
                  EventStore.CallbackInfo resultCallback, Uploader.Result listener, JSONObject payload,
                  long v, long d) {
        this.owner = owner;
        this.id = id;
        this.buffer = buffer;
        this.flag = flag;
        this.resultCallback = resultCallback;
        this.listener = listener;
        this.payload = payload;
        this.v = v;
        this.d = d;
    }

    @Override
    public void run() {
        // Every field is passed through as given, and only the 30000L between resultCallback and
        // listener is fixed here rather than taken from the constructor.
        Analytics.onUploadDone(owner, id, buffer, flag, resultCallback,
                30000L, listener, payload, v, d);
    }
}
