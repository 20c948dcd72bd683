package app.core;

import java.io.File;
import java.io.IOException;

/** Downloads the sync pack into the given file (UpdateStore.run). */
public interface CacheNetwork {
    void download(File target) throws IOException;
}
