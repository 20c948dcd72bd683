package app.core;

import java.io.File;
import java.util.Map;

/** One TemplateArchiveCache entry (a cached device template archive): its file, key, tag, etag, size, state and use count. */
public final class CacheEntry implements TemplateArchiveStore.Entry {
    public final File file;
    public final String key;
    public final String tag;
    public final String etag;
    public final long size;
    public final Map<String, String> metadata;
    public final EntryState state;
    public int hits;
    public final String priority;

    public CacheEntry(File file, String key, String tag, String etag, long size, Map<String, String> metadata,
                      EntryState state, int hits, String priority) {
        this.file = file;
        this.key = key;
        this.tag = tag;
        this.etag = etag;
        this.size = size;
        this.metadata = metadata;
        this.state = state;
        this.hits = hits;
        this.priority = priority;
    }

    // An entry whose archive is gone or has another size than its metadata says is not usable.
    public final void validate() {
        if (size <= 0 || !file.isFile() || file.length() != size) {
            throw new IllegalStateException(file.getPath());
        }
    }

    public final void touch() {
        hits++;
    }

    public enum EntryState { ACTIVE, STALE, EVICTED }
}
