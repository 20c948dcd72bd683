package app.core;

/** An entry PriorityComparator orders: equal keys are the same entry, others go by the sequence they were added in. */
public final class LayoutKey {
    public final Object key;
    public final long sequence;

    public LayoutKey(Object key, long sequence) {
        this.key = key;
        this.sequence = sequence;
    }
}
