package app.core;

/** Stored device-template snapshots; a Snapshot is one, with the config read from it (AppConfig). */
public final class SnapshotCache {
    private SnapshotCache() {
    }

    public static final class Snapshot {
        public final AppConfig config;

        public Snapshot(AppConfig config) {
            this.config = config;
        }
    }
}
