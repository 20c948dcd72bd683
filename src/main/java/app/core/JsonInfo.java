package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/** Request packet info of the payment SDK copies: names the API a packet calls. */
public abstract class JsonInfo {

    public abstract JSONObject buildCashierJson() throws JSONException;

    public static JSONObject create(String type, String method) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("method", method);
        return json;
    }
}
