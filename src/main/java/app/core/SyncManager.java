package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TreeSet;

/**
 * The per-app sync entries the "sync entries" dialog lists (DialogTask mode 1, ViewFactory.createItemView) and
 * changes (DialogTask mode 2). A change is kept per entry id, with the selection it was made under.
 */
public final class SyncManager {
    private static SyncManager instance;
    public final SharedPreferences prefs;

    private SyncManager(Context context) {
        this.prefs = context.getSharedPreferences("sync_entries", Context.MODE_PRIVATE);
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public final void applyChange(TreeSet<String> selection, SyncEntry entry, boolean enabled, boolean available) {
        prefs.edit()
                .putBoolean(entry.id + ".enabled", enabled)
                .putBoolean(entry.id + ".available", available)
                .putString(entry.id + ".selection", String.join(",", selection))
                .apply();
    }

    public static final class SyncEntry {
        public final String id;
        public final String app;
        public final boolean active;
        public final boolean pending;
        public final boolean current;
        public final boolean enabled;
        public final boolean ignored;
        public final boolean available;
        public final String idempotencyKey;
        public final String stateKey;
        public final String message;
        public final Long expiresAt;

        public SyncEntry(String id, String app, boolean active, boolean pending, boolean current, boolean enabled,
                         boolean ignored, boolean available, String idempotencyKey, String stateKey, String message,
                         Long expiresAt) {
            this.id = id;
            this.app = app;
            this.active = active;
            this.pending = pending;
            this.current = current;
            this.enabled = enabled;
            this.ignored = ignored;
            this.available = available;
            this.idempotencyKey = idempotencyKey;
            this.stateKey = stateKey;
            this.message = message;
            this.expiresAt = expiresAt;
        }
    }
}
