/*
 * Backs snapshot storage with a single file. A lookup opens the manifest for a key from that file
 * through a new ZipBlobParser, and acquire runs FileRootLock.cleanFile on the same file.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class FileStorage implements SnapshotStore.ProfileLookup, SnapshotStore.SnapshotLock {

    public final File file;

    public FileStorage(File file) {
        this.file = file;
    }

    @Override
    public final Manifests.Manifest lookup(String key) throws IOException {
        ZipBlobParser zipBlobParser = new ZipBlobParser();
        return Manifests.open(this.file, key, zipBlobParser);
    }

    @Override
    public final void acquire() throws IOException {
        FileRootLock.cleanFile(this.file);
    }
}
