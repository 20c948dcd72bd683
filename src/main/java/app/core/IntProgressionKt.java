/*
 * Provides Java versions of the Kotlin step and until range helpers.
 */
package app.core;

public class IntProgressionKt extends AppUtils {

    public static kotlin.ranges.IntProgression step(kotlin.ranges.IntProgression range, int step) {
        Checks.checkNotNullParameter("<this>", range);
        if (!(step > 0)) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }

        // The step keeps the original's direction. For example, 10 downTo 1 (step -1) with step 3
        // gives 10, 7, 4, 1.
        int signedStep = range.getStep() > 0 ? step : -step;
        return kotlin.ranges.IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), signedStep);
    }

    public static kotlin.ranges.IntRange until(int from, int until) {
        // The guard prevents until - 1 from wrapping around to MAX_VALUE. until(0, 5) gives 0..4.
        return until <= Integer.MIN_VALUE ? kotlin.ranges.IntRange.Companion.getEMPTY() : new kotlin.ranges.IntRange(from, until - 1);
    }
}
