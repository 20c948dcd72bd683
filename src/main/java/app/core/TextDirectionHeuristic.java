package app.core;

/** Decides the direction of a run of text (androidx.core TextDirectionHeuristicCompat, length first). */
public interface TextDirectionHeuristic {
    boolean isRtl(int length, CharSequence text);
}
