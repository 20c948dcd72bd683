package app.core;

import java.io.IOException;

/** Where PageFetcher.download puts a device template's archive. */
public interface TemplateArchiveStore {
    void store(ResponseParser.AppConfig config, byte[] zipBytes) throws IOException;

    /** A stored archive (TemplateArchiveCache's CacheEntry). */
    interface Entry {
    }
}
