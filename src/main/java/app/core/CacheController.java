package app.core;

import java.io.IOException;

/**
 * Purchase controller for one signed-in account: creates and reads purchases at the backend through
 * {@link ApiClient4} and keeps the account's journal of payment requests in {@link JsonCacheStore}.
 */
public final class CacheController {

    public final CacheResult.Info info;
    public final ApiClient4 client;
    public final JsonCacheStore store;

    public CacheController(CacheResult.Info info, ApiClient4 client, JsonCacheStore store) {
        this.info = info;
        this.client = client;
        this.store = store;
    }

    /** Writes the journal out as one complete file version. */
    public void flush() throws IOException {
        synchronized (JsonCacheStore.LOCK) {
            store.writeAll(store.readAll());
        }
    }
}
