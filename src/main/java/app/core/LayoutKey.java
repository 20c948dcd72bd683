package app.core;

/** An entry that PriorityComparator orders: entries with equal keys compare equal, others by sequence. */
public final class LayoutKey {
    public Object key;
    public long sequence;
}
