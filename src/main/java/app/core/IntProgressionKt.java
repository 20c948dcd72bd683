package app.core;

public class IntProgressionKt extends AppUtils {

    public static IntRange step(MatchValue range, int step) {
        Checks.checkNotNullParameter("<this>", range);
        if (!(step > 0)) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }

        int signedStep = range.step > 0 ? step : -step;
        return new IntRange(range.first, range.last, signedStep);
    }

    public static MatchValue until(int from, int until) {
        return until <= Integer.MIN_VALUE ? MatchValue.EMPTY : new MatchValue(from, until - 1, 1);
    }
}
