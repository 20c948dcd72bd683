package app.core;

import org.json.JSONObject;

// How the analytics intake answered an upload that it did not take.
public final class Uploader {
    private Uploader() {
    }

    // 401: the signature or its time was refused (the clock is re-synced once); 403/410: stop.
    public static Result fromCode(int httpCode, JSONObject body) {
        int code = body == null ? httpCode
                : body.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}), httpCode);
        if (code == 401) {
            return Result.REJECTED;
        }
        if (code == 403 || code == 410) {
            return Result.DISABLED;
        }
        return Result.DEFAULT;
    }

    public enum Result {
        DEFAULT,
        REJECTED,
        DISABLED
    }
}
