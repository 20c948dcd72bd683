package app.core;

import java.io.IOException;

/** Applies a downloaded and verified sync pack (UpdateStore.run). */
public interface ContextHolder {
    void apply(UpdateStore.ArchiveInfo info) throws IOException;
}
