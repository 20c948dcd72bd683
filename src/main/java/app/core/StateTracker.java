package app.core;

import org.json.JSONObject;

// The screen shown and since when; commit reports the time spent on it up to now.
public final class StateTracker {
    public final Host host;
    public boolean active;
    public String screen = "";
    public String detail = "";
    public long since;

    public StateTracker(Host host) {
        this.host = host;
    }

    public final void commit(long now) {
        if (!active || since <= 0 || now <= since) {
            return;
        }
        host.addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), screen,
                        StringDecoder.decode(new byte[]{}, new byte[]{}), detail,
                        StringDecoder.decode(new byte[]{}, new byte[]{}), since,
                        StringDecoder.decode(new byte[]{}, new byte[]{}), now,
                        StringDecoder.decode(new byte[]{}, new byte[]{}), now - since));
    }

    public interface Host {
        void addEvent(String source, String key, JSONObject value);
    }
}
