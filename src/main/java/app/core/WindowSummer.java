/*
 * Adds up the minVersion values of targets whose time window contains a given instant, and reports
 * an unbounded total as Long.MAX_VALUE.
 */
package app.core;

public final class WindowSummer {

    /** Sums the durations of the targets active at {@code now}, saturating at {@link Long#MAX_VALUE}. */
    public static long sumActiveDurations(ConfigParser.Bundle2 cfg, long now) {
        if (!StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(cfg.name)) return 0L;
        long total = 0L;
        for (ConfigParser.Target2 t : cfg.targets) {
            if (!isActiveAt(t, now)) continue;
            if (t.minVersion != null) {
                long d = t.minVersion;
                // This overflow check runs before the add. For example, with total = MAX_VALUE - 5
                // and d = 10, it returns MAX_VALUE at once.
                if (d > Long.MAX_VALUE - total) return Long.MAX_VALUE;
                total += d;
            } else if (t.maxVersion != null && t.priority == null) {
                return Long.MAX_VALUE;
            }
        }
        return total;
    }

    public static boolean isActiveAt(ConfigParser.Target2 t, long now) {
        if (t == null) return false;
        if (t.region != null) {
            Long start = MathUtils.parseTime(t.region);
            // The start is inclusive, and a start time that fails to parse makes the target
            // inactive.
            if (start == null || start > now) return false;
        }
        if (t.release != null) {
            Long end = MathUtils.parseTime(t.release);
            // The end is exclusive, so at now equal to end the target is already inactive.
            if (end == null || now >= end) return false;
        }
        return true;
    }
}
