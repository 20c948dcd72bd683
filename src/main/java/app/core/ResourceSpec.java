package app.core;

import java.util.List;

/** Description of a timed resource for the engine: name, text, duration, bounds and keyframes ({@link PayloadCodec#encodeSpec}). */
public final class ResourceSpec {
    public final String name;
    public final String description;
    public final long duration;
    public final Bounds bounds;
    public final List<Keyframe> keyframes;

    public ResourceSpec(String name, String description, long duration, Bounds bounds, List<Keyframe> keyframes) {
        this.name = name;
        this.description = description;
        this.duration = duration;
        this.bounds = bounds;
        this.keyframes = keyframes;
    }

    public static final class Bounds {
        public final long startTime;
        public final long endTime;
        public final double x;
        public final double y;
        public final float scale;

        public Bounds(long startTime, long endTime, double x, double y, float scale) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.x = x;
            this.y = y;
            this.scale = scale;
        }
    }

    public static final class Keyframe {
        public final int frame;
        public final float time;
        public final float value;
        public final float inTangent;
        public final float outTangent;
        public final float weight;

        public Keyframe(int frame, float time, float value, float inTangent, float outTangent, float weight) {
            this.frame = frame;
            this.time = time;
            this.value = value;
            this.inTangent = inTangent;
            this.outTangent = outTangent;
            this.weight = weight;
        }
    }
}
