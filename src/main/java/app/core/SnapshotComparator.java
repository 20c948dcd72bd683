package app.core;

import java.util.Comparator;

/** Order of the snapshot list (kind 0): newest first, then by id. */
public final class SnapshotComparator implements Comparator<SnapshotStore.SnapshotInfo> {
    public final int kind;

    public SnapshotComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SnapshotStore.SnapshotInfo a, SnapshotStore.SnapshotInfo b) {
        int order = Long.compare(b.createdAt, a.createdAt);
        return order != 0 ? order : a.snapshotId.compareTo(b.snapshotId);
    }
}
