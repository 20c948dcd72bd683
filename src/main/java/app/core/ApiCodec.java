package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/** The payment request a purchase journal entry keeps (its channel's parameters), as JSON and back. */
public final class ApiCodec {
    private ApiCodec() {
    }

    /** A payment request: the order it pays ({@code label}), the pay channel ({@code mode}) and its token. */
    public static final class PaymentRequest {
        public final String label;
        public final String mode;
        public final String token;

        public PaymentRequest(String label, String mode, String token) {
            this.label = label;
            this.mode = mode;
            this.token = token;
        }
    }

    public static PaymentRequest fromJson(JSONObject json) throws JSONException {
        return new PaymentRequest(json.isNull("label") ? null : json.getString("label"),
                json.getString("mode"), json.isNull("token") ? null : json.getString("token"));
    }

    public static String toJson(PaymentRequest request) {
        try {
            return new JSONObject().put("label", request.label).put("mode", request.mode).put("token", request.token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An idempotency key of the journal: 1 to 64 letters, digits or dashes; anything else is refused. */
    public static void validateVersion(String key) {
        if (key == null || !key.matches("[A-Za-z0-9-]{1,64}")) {
            throw new IllegalArgumentException("bad idempotency key");
        }
    }
}
