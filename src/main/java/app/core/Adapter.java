package app.core;

import java.util.function.Consumer;

import org.json.JSONObject;

// Kind 3: a run-environment sample becomes an analytics event for the current key.
public final class Adapter implements Consumer<JSONObject> {
    public final int kind;
    public final Object target;

    public Adapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(JSONObject value) {
        Analytics analytics = (Analytics) target;
        analytics.addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), analytics.currentKey, value);
    }
}
