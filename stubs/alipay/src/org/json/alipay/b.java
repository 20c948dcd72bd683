package org.json.alipay;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Alipay SDK's JSON object (the SDK is not served): org.json's JSONObject under the
 * SDK's name, with its quoting helper.
 */
public class b extends JSONObject {
    public b(String json) {
        super(parse(json));
    }

    public b(Map map) {
        super(map);
    }

    public static String d(String text) {
        return JSONObject.quote(text);
    }

    // The SDK's parse errors are unchecked.
    private static Map<String, Object> parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
