package app.core;

/** What a network snapshot write (NetworkStateStore.write) stored. */
public final class SnapshotRecords {
    private SnapshotRecords() {
    }

    public static final class Head {
        public final long epoch;
        public final int networkCount;

        public Head(long epoch, int networkCount) {
            this.epoch = epoch;
            this.networkCount = networkCount;
        }
    }
}
