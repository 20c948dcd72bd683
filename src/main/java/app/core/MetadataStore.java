package app.core;

import java.io.IOException;

/** Per-region record of each imported cache entry: whether it was taken in part only. */
public final class MetadataStore {
    public final CacheManager manager;
    public final String region;

    public MetadataStore(CacheManager manager, String region) {
        this.manager = manager;
        this.region = region;
    }

    public void put(String key, boolean partial) throws IOException {
        if (!manager.prefs.edit().putBoolean(region + "/" + key, partial).commit())
            throw new IOException("metadata not written: " + key);
    }
}
