package app.core;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;

/** The text-direction strategies the bidi copies use, over androidx.core TextDirectionHeuristicsCompat. */
public final class BidiConstants {

    public static final TextDirectionHeuristic defaultInstance = of(TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR);

    public static final TextDirectionHeuristic rtlStrategy = of(TextDirectionHeuristicsCompat.ANYRTL_LTR);

    public static final TextDirectionHeuristic ltrStrategy = of(TextDirectionHeuristicsCompat.LTR);

    public static TextDirectionHeuristic of(TextDirectionHeuristicCompat heuristic) {
        return (length, text) -> heuristic.isRtl(text, 0, length);
    }
}
