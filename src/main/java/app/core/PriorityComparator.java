/*
 * Orders LayoutKey objects by ascending sequence number, and reports zero only when both key
 * fields are equal.
 */
package app.core;

import java.util.Comparator;

/**
 * 键相同时视为相等，否则按序号排序。
 */
public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object leftValue, Object rightValue) {
        LayoutKey left = (LayoutKey) leftValue;
        LayoutKey right = (LayoutKey) rightValue;
        // A key with sequence 2 compared to a key with sequence 5 gives -1, and the reverse gives
        // 1.
        return left.key.equals(right.key) ? 0 : left.sequence < right.sequence ? -1 : 1;
    }
}
