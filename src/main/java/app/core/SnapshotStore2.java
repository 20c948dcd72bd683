package app.core;

import java.io.File;

/** UriFileLoader's index over its library cache folder. */
public final class SnapshotStore2 {
    public final File directory;

    public SnapshotStore2(File directory) {
        this.directory = directory;
    }
}
