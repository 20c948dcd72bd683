package app.core;

import java.util.function.Consumer;

import org.json.JSONObject;

/*
 * Samples of the metrics file the run environment writes for the current key: the latest one is
 * held, and advanceTo hands it on with the period it covers.
 */
public final class SessionTracker {
    public final Consumer<JSONObject> sink;
    public JSONObject sample;
    public long sampleElapsed;
    public long sampleWall;
    public long since;

    public SessionTracker(Consumer<JSONObject> sink) {
        this.sink = sink;
    }

    public final void ingest(String text, long elapsed, long wall) {
        try {
            sample = new JSONObject(text);
            sampleElapsed = elapsed;
            sampleWall = wall;
        } catch (Exception e) {
            sample = null;
        }
    }

    public final void advanceTo(long now) {
        JSONObject current = sample;
        if (current != null && since > 0 && now > since) {
            sink.accept(Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), since,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), now,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), sampleWall,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), current));
        }
        sample = null;
        since = now;
    }

    public final void resetTo(long now) {
        sample = null;
        since = now;
    }

    /** Marks where the tracker's samples go (HostBridge). */
    public interface Sink {
    }

    public final void reset() {
        sample = null;
        since = 0;
    }
}
