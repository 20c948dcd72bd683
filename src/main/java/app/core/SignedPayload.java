package app.core;

import org.json.JSONObject;

/** The signed part of a local config (ConfigLoader), kept as read. */
public final class SignedPayload {
    public final JSONObject json;

    public SignedPayload(JSONObject json) {
        this.json = json;
    }

    public static SignedPayload fromJson(JSONObject json) {
        return new SignedPayload(json);
    }
}
