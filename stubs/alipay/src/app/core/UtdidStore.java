package app.core;

import android.content.Context;

/**
 * Stand-in for the payment SDK's device-id (UTDID) store (the SDK is not served): it holds no id, so
 * UtdidFetcher answers its fallback id.
 */
public final class UtdidStore {
    public static UtdidStore cached;

    public String utdid;

    public static UtdidStore load(Context context) {
        return null;
    }
}
