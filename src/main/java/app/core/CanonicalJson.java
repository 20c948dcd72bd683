package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** One spelling of a JSON text: object keys sorted, no spaces; a text that is not one JSON value is refused. */
public final class CanonicalJson {
    private CanonicalJson() {
    }

    public static String canonicalize(String json) {
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            if (tokener.nextClean() != 0) {
                throw new IllegalArgumentException("trailing data after the JSON value");
            }
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON value", e);
        }
    }

    private static void write(Object value, StringBuilder out) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            out.append('{');
            for (int i = 0; i < keys.size(); i++) {
                out.append(i > 0 ? "," : "").append(JSONObject.quote(keys.get(i))).append(':');
                write(object.get(keys.get(i)), out);
            }
            out.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            out.append('[');
            for (int i = 0; i < array.length(); i++) {
                out.append(i > 0 ? "," : "");
                write(array.get(i), out);
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append(JSONObject.quote((String) value));
        } else if (value instanceof Number) {
            out.append(JSONObject.numberToString((Number) value));
        } else {
            out.append(value);
        }
    }
}
