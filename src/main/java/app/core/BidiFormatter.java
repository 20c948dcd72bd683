/*
 * Works out which way text runs at its start and its end by scanning Unicode directionality
 * classes. It also wraps a string with embedding codes and direction marks so the string shows
 * correctly inside text of the other direction. Each scan method makes a DirectionalityEstimator
 * and moves its public cursor, either by hand or through previousDirectionality, which steps back
 * one code point. unicodeWrap asks BidiConstants for the overall direction. It calls the scans
 * only when that answer alone does not settle which mark to add.
 */
package app.core;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {
    /**
     * Shared instances for a left-to-right and a right-to-left surrounding context.
     */
    public static final BidiFormatter LTR = new BidiFormatter(false);
    public static final BidiFormatter RTL = new BidiFormatter(true);
    /**
     * U+200E LEFT-TO-RIGHT MARK and U+200F RIGHT-TO-LEFT MARK are zero-width strong characters
     * placed around wrapped text.
     */
    public static final String LRM_STRING = Character.toString('\u200e');
    public static final String RLM_STRING = Character.toString('\u200f');
    public final boolean isRtlContext;
    /**
     * The only constructor sets this to 2, so the leading-mark branch in unicodeWrap runs for
     * every instance.
     */
    public final int flags;
    public final TextDirectionHeuristic defaultTextDirectionHeuristic;

    // Direction at the start of the text: -1 = LTR, 1 = RTL, 0 = unknown.
    public static int getEntryDirection(CharSequence str) {
        DirectionalityEstimator estimator = new DirectionalityEstimator(str);
        // The forward scan reads and advances the estimator fields directly, so charIndex ends
        // just past the character that stopped the loop, and the backward walk below starts from
        // there.
        estimator.charIndex = 0;
        // status holds the direction of the most recent embedding or override opened and is
        // cleared by a pop; count is the current nesting depth; entry becomes the depth of the
        // first character found inside an embedding.
        int status = 0;
        int count = 0;
        int entry = 0;
        byte dirality;
        while (estimator.charIndex < estimator.length && entry == 0) {
            // A high surrogate may start a pair, so the whole code point is read and the cursor
            // moves by its char count.
            if (Character.isHighSurrogate(estimator.lastChar = estimator.text.charAt(estimator.charIndex))) {
                int codePoint = Character.codePointAt(estimator.text, estimator.charIndex);
                estimator.charIndex += Character.charCount(codePoint);
                dirality = Character.getDirectionality(codePoint);
            } else {
                estimator.charIndex++;
                char lastChar = estimator.lastChar;
                // Chars below 1792 come from the cache filled at class load, and any others go to
                // Character.getDirectionality.
                dirality = lastChar < 1792 ? DirectionalityEstimator.DIR_TYPE_CACHE[lastChar] : Character.getDirectionality(lastChar);
            }
            switch (dirality) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    // A strong character at depth zero decides the answer at once; inside an
                    // embedding it only records the depth and ends the loop.
                    if (count == 0) {
                        return -1;
                    }
                    entry = count;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (count == 0) {
                        return 1;
                    }
                    entry = count;
                    break;
                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    count++;
                    status = -1;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    count++;
                    status = 1;
                    break;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    count--;
                    status = 0;
                    break;
                default:
                    // At depth zero this leaves entry at zero, so neutrals before the first
                    // embedding are skipped and the scan goes on.
                    entry = count;
                    break;
            }
        }
        // entry stays zero when the text ran out with nothing but non-strong characters at depth
        // zero, so the start has no direction.
        if (entry == 0) {
            return 0;
        }
        // If the last embedding opened was never popped, its direction is the answer. Example:
        // U+202B then a Latin letter gives count 1, status 1 and entry 1, so the result is 1.
        if (status != 0) {
            return status;
        }
        // Walk back to find the embedding that opened the first non-empty level.
        while (estimator.charIndex > 0) {
            // Going back, each pop raises count and each embedding lowers it, until an embedding
            // is met at the depth stored in entry. Example: LRE, RLE, PDF, 'a' stops with entry 1
            // and count 1. Walking back, PDF makes count 2, RLE at 2 lowers it to 1, and LRE at 1
            // returns -1.
            switch (estimator.previousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    if (entry == count) {
                        return -1;
                    }
                    count--;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    if (entry == count) {
                        return 1;
                    }
                    count--;
                    break;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    count++;
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    // Direction at the end of the text: -1 = LTR, 1 = RTL, 0 = unknown.
    public static int getExitDirection(CharSequence str) {
        DirectionalityEstimator estimator = new DirectionalityEstimator(str);
        // The scan runs backward from the end. embeddingLevel counts pops seen, which is how deep
        // the cursor sits inside embeddings that close later. count records the level of the last
        // non-neutral character found.
        estimator.charIndex = estimator.length;
        int count = 0;
        int embeddingLevel = 0;
        while (estimator.charIndex > 0) {
            switch (estimator.previousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    // A strong character outside any embedding decides the exit direction at once.
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    if (count == 0) {
                        count = embeddingLevel;
                    }
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (count == 0) {
                        count = embeddingLevel;
                    }
                    break;
                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    // An embedding reached at the level stored in count is the one holding the
                    // last non-neutral character, so its direction is the answer. Example: for
                    // RLE, Latin letters, PDF, the pop sets the level to 1, the last letter sets
                    // count to 1, and the RLE then returns 1.
                    if (count == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    if (count == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    embeddingLevel++;
                    break;
                default:
                    // Other classes record the level as well; at level zero count stays zero.
                    if (count == 0) {
                        count = embeddingLevel;
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * Returns a new builder holding str with an optional leading mark, the text wrapped in an
     * embedding when its direction differs from the context, and a trailing mark; null input gives
     * null.
     */
    public final SpannableStringBuilder unicodeWrap(CharSequence str) {
        if (str == null) {
            return null;
        }
        // Overall direction of the whole string, as judged by the default heuristic in
        // BidiConstants.
        boolean isRtl = BidiConstants.defaultInstance.isRtl(str.length(), str);
        SpannableStringBuilder result = new SpannableStringBuilder();
        if ((this.flags & 2) != 0) {
            boolean isRtl2 = (isRtl ? BidiConstants.rtlStrategy : BidiConstants.ltrStrategy).isRtl(str.length(), str);
            // In a left-to-right context, an LRM is added when the text reads as RTL or starts
            // RTL. In a right-to-left context, an RLM is added when it does not read as RTL or
            // starts LTR. Otherwise nothing is added, and getEntryDirection runs only when the
            // heuristic answer leaves the choice open.
            result.append((!this.isRtlContext && (isRtl2 || getEntryDirection(str) == 1)) ? LRM_STRING : (this.isRtlContext && (!isRtl2 || getEntryDirection(str) == -1)) ? RLM_STRING : "");
        }
        if (isRtl != this.isRtlContext) {
            // U+202B RIGHT-TO-LEFT EMBEDDING or U+202A LEFT-TO-RIGHT EMBEDDING opens the opposite
            // direction, and U+202C POP DIRECTIONAL FORMATTING closes it, so the text's own
            // direction holds without leaking past it.
            result.append(isRtl ? '\u202b' : '\u202a');
            result.append(str);
            result.append('\u202c');
        } else {
            result.append(str);
        }
        boolean isRtl3 = (isRtl ? BidiConstants.rtlStrategy : BidiConstants.ltrStrategy).isRtl(str.length(), str);
        // Same choice as the leading mark, but based on the exit direction, so text appended after
        // the result is not drawn into the string's direction.
        result.append((!this.isRtlContext && (isRtl3 || getExitDirection(str) == 1)) ? LRM_STRING : (this.isRtlContext && (!isRtl3 || getExitDirection(str) == -1)) ? RLM_STRING : "");
        return result;
    }

    public BidiFormatter(boolean rtlContext) {
        this.isRtlContext = rtlContext;
        this.flags = 2;
        this.defaultTextDirectionHeuristic = BidiConstants.defaultInstance;
    }

    /**
     * Holds a cursor over a CharSequence; callers set and read charIndex and lastChar directly, so
     * one instance serves one scan at a time.
     */
    public static final class DirectionalityEstimator {
        /**
         * Directionality of every char below 1792, computed once when the class loads so common
         * chars skip a Character lookup.
         */
        public static final byte[] DIR_TYPE_CACHE = new byte[1792];
        public final int length;
        public final CharSequence text;
        public int charIndex;
        public char lastChar;

        static {
            for (int i = 0; i < 1792; i++) {
                DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
            }
        }

        public DirectionalityEstimator(CharSequence s) {
            this.text = s;
            this.length = s.length();
        }

        /**
         * Moves the cursor back one code point and returns its class; a low surrogate is joined
         * with the char before it when they form a pair. charIndex must be above zero, or charAt
         * throws.
         */
        public final byte previousDirectionality() {
            int i = this.charIndex - 1;
            this.lastChar = this.text.charAt(i);
            char lastChar = this.lastChar;
            if (Character.isLowSurrogate(lastChar)) {
                int c = Character.codePointBefore(this.text, this.charIndex);
                this.charIndex -= Character.charCount(c);
                return Character.getDirectionality(c);
            }
            this.charIndex--;
            return lastChar < 1792 ? DIR_TYPE_CACHE[lastChar] : Character.getDirectionality(lastChar);
        }
    }
}
