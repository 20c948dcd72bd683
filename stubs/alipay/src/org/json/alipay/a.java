package org.json.alipay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Stand-in for the Alipay SDK's JSON array (the SDK is not served): org.json's JSONArray under the SDK's name. */
public class a extends JSONArray {
    public a(String json) {
        super(parse(json));
    }

    public a(List list) {
        super(list);
    }

    // The SDK's parse errors are unchecked.
    private static List<Object> parse(String json) {
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(array.get(i));
            }
            return items;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
