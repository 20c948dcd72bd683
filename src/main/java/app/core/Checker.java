package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-host session state: the signed-in user's access token for one backend host and tenant,
 * kept in private preferences.
 */
public final class Checker {

    /** Marks the app's session listeners (HostBridge). */
    public interface Listener {
    }

    public final Context context;
    public final SharedPreferences store;
    public final String hostKey;
    public final String tenantId;
    public volatile String accessToken;

    public Checker(Context context, String hostKey, String tenantId) {
        this.context = context.getApplicationContext();
        this.store = context.getSharedPreferences("session_" + hostKey, Context.MODE_PRIVATE);
        this.hostKey = hostKey;
        this.tenantId = tenantId;
        reload();
    }

    /** The signed-in account's cache (CacheDirectory), or null when no one is signed in here. */
    public final CacheResult.Info getInfo() {
        return CacheDirectory.lookup(context, hostKey, tenantId);
    }

    /** Whether the session holds an access token. */
    public final boolean isValid() {
        return accessToken != null && !accessToken.isEmpty();
    }

    /** Reads the stored token of this tenant again. */
    public final void reload() {
        accessToken = store.getString(tenantId, null);
    }
}
