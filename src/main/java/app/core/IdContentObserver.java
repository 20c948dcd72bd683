package app.core;

import android.database.ContentObserver;

/** Re-reads a VivoIdClient id (of the given type) when the id provider says it changed. */
public final class IdContentObserver extends ContentObserver {
    public final int type;

    public IdContentObserver(VivoIdClient client, int type) {
        super(null);
        this.type = type;
    }

    @Override
    public void onChange(boolean selfChange) {
        VivoIdClient.queryId(type);
    }
}
