/*
 * Defines a processor that opens a stream under caller-given limits and reports progress and
 * results to a listener. Limits and Settings2 check their arguments in their constructors and
 * throw IllegalArgumentException on bad values, so any instance holds values in the accepted
 * ranges.
 */
package app.core;

import java.util.Arrays;

public interface Processor2 {
    Stream2 open(Limits limits, Listener listener);
    boolean isReady();
    Mode getOutput();

    interface Stream2 extends AutoCloseable {
        /**
         * A stream that is never finished, flushes nothing and closes without effect.
         */
        Stream2 EMPTY = new Stream2() {
            public final boolean isFinished() { return false; }
            public final void close() {}
            public final boolean flush() { return false; }
        };

        boolean isFinished();
        boolean flush();
    }

    interface Listener {
        default void onProgress(int seconds) {}
        void onResult(Settings2 settings);
    }

    final class Limits {
        public final int maxWidth;
        public final int maxHeight;
        public final int maxLayers;
        public final long minIntervalMs;
        public final long maxBytes;

        public Limits(int maxWidth, int maxHeight, int maxLayers, long minIntervalMs, long maxBytes) {
            // Width, height and layers must be positive, with at most 16 layers; the interval and
            // byte limit must not be negative.
            if (maxWidth <= 0 || maxHeight <= 0 || maxLayers <= 0 || maxLayers > 16
                    || minIntervalMs < 0 || maxBytes < 0)
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxLayers = maxLayers;
            // Clamped to [5 000, 1 000 000]
            this.minIntervalMs = Math.max(5_000, Math.min(1_000_000, minIntervalMs));
            // Byte limits above 10 000 000 are cut down to it.
            this.maxBytes = Math.min(maxBytes, 10_000_000);
        }
    }

    final class Settings2 {
        public final int width;
        public final int height;
        public final int depth;
        public final long duration;
        public final float[] weights;

        public Settings2(int width, int height, int depth, long duration, float[] weights) {
            // Depth is not range-checked, unlike the other dimensions.
            if (width <= 0 || height <= 0
                    || duration <= 0 || weights == null || weights.length == 0
                    || weights.length > 16)
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.duration = duration;
            // Copied, so later changes to the caller's array do not affect these settings.
            this.weights = Arrays.copyOf(weights, weights.length);
        }
    }
}
