package app.core;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Alipay SDK's JSON-to-object mapper (the SDK is not served). It has no type
 * converters: JSON objects come back as maps, arrays as lists, other values as they are.
 */
public final class JsonDeserializer {
    public static final ArrayList<Object> converters = new ArrayList<>();

    private JsonDeserializer() {
    }

    public static Object deserialize(Object value, Type type) {
        try {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, deserialize(object.get(key), Object.class));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(deserialize(array.get(i), Object.class));
                }
                return list;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
