package app.core;

import java.io.File;
import java.io.IOException;
import java.util.List;

// Opens the app's snapshot store for one mode (its tag) and lists a user's snapshots.
public final class Query {
    private final SnapshotStore store;

    private Query(SnapshotStore store) {
        this.store = store;
    }

    public static Query create(MainActivity context, String mode, RetryAction lock) throws IOException {
        return new Query(open(context, mode, lock));
    }

    /** The snapshot store of one mode. */
    public static SnapshotStore open(MainActivity context, String mode, RetryAction lock) throws IOException {
        File dataDir = context.getFilesDir();
        return new SnapshotStore(context.getNoBackupFilesDir(), mode, dataDir, lock,
                new FileCodec(), new FileStorage(dataDir), new AppBootstrap(0), null);
    }

    public List<SnapshotStore.SnapshotInfo> resolve(String userId) throws IOException {
        return store.listSnapshots(userId);
    }
}
