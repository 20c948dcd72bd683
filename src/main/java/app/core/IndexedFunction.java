package app.core;

import java.io.IOException;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/** Kind-switch function; kind 11 parses one device-template entry of a template page. */
public final class IndexedFunction implements Function<Object, Object> {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        try {
            return ResponseParser.parseConfig((JSONObject) value);
        } catch (JSONException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
