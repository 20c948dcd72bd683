package app.core;

import org.json.JSONObject;

public final class TimedCallTask implements Runnable {
    public final EventDispatcher owner;
    public final long id, v, d;
    public final JSONObject buffer;
    public final JSONObject payload;
    public final ListenerInfo listener;
    public final boolean flag;
    public final EventStore.QueuedEvent resultCallback;

    public TimedCallTask(EventDispatcher owner, long id, JSONObject buffer, boolean flag,
                  EventStore.QueuedEvent resultCallback, ListenerInfo listener, JSONObject payload,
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
        EventDispatcher.onRequestDone(owner, id, buffer, flag, resultCallback,
                30000L, listener, payload, v, d);
    }
}
