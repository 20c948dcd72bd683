/*
 * Orders int arrays in ascending order by their first element only.
 */
package app.core;

import java.util.Comparator;

public final class IntArrayComparator implements Comparator<int[]> {
    @Override
    public int compare(int[] o1, int[] o2) {
        // Later elements are ignored, so {1, 9} and {1, 2} compare equal; an empty array throws.
        return o1[0] - o2[0];
    }
}
