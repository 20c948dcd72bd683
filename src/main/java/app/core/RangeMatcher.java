package app.core;

/** Pure range matching logic. */
public final class RangeMatcher {

    public static int findBestRangeIndex(int frequency, int[][] supportedRanges) {
        if (frequency <= 0 || supportedRanges == null) return -1;
        int containingIndex = -1;
        int containingStart = Integer.MIN_VALUE;
        int containingWidth = Integer.MAX_VALUE;

        // Prefer an exact match, else the containing range with the highest start and lowest end
        for (int i = 0; i < supportedRanges.length; i++) {
            int[] r = supportedRanges[i];
            if (r == null || r.length < 2 || r[0] <= 0 || r[0] > r[1]) continue;

            if (r[0] == frequency && r[1] == frequency) return i;
            if (r[0] <= frequency && frequency <= r[1]) {
                if (r[0] > containingStart || (r[0] == containingStart && r[1] < containingWidth)) {
                    containingIndex = i;
                    containingStart = r[0];
                    containingWidth = r[1];
                }
            }
        }
        if (containingIndex >= 0) return containingIndex;

        int bestIndex = -1;
        int bestDistance = Integer.MAX_VALUE;
        int bestStart = Integer.MIN_VALUE;
        boolean bestAtMaximum = false;

        // Otherwise take the range whose nearest edge is closest, favouring ranges below the value
        for (int i = 0; i < supportedRanges.length; i++) {
            int[] r = supportedRanges[i];
            if (r == null || r.length < 2 || r[0] <= 0 || r[0] > r[1]) continue;

            boolean atMaximum = r[1] < frequency;
            int nearest = atMaximum ? r[1] : r[0];
            int distance = Math.abs(frequency - nearest);
            boolean betterDistance = distance < bestDistance;
            boolean betterEdge = distance == bestDistance && atMaximum && !bestAtMaximum;
            boolean betterStart = distance == bestDistance && atMaximum == bestAtMaximum && r[0] > bestStart;
            if (betterDistance || betterEdge || betterStart) {
                bestIndex = i;
                bestDistance = distance;
                bestStart = r[0];
                bestAtMaximum = atMaximum;
            }
        }
        return bestIndex;
    }

    public static boolean isValidFrequency(int mantissa, long exponent) {
        if (mantissa <= 0 || exponent <= 0 || mantissa > 60) return false;
        return exponent <= (999_999_999L + mantissa) / mantissa;
    }

    public static final class Range2 { public final int id;
        public final int start;
        public final int end;
        public Range2(int id, int start, int end) { this.id = id;this.start = start;this.end = end; }
    }
}
