/*
 * Holds a process-wide map from velocity trackers to smoothing buffers, plus static wrappers that
 * forward per-axis velocity queries to VelocityTracker.
 */
package app.core;

import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class VelocityTrackerRegistry {
    /**
     * Weak keys let a tracker be garbage-collected along with its entry. The synchronized wrapper
     * guards single calls, but iterating the map still needs a lock on it.
     */
    public static final Map<VelocityTracker, SensorSmoothingBuffer> TRACKERS = Collections.synchronizedMap(new WeakHashMap<VelocityTracker, SensorSmoothingBuffer>());

    public static final class AxisVelocityCompat {
        public static float getAxisVelocity(VelocityTracker tracker, int axis) {
            return tracker.getAxisVelocity(axis);
        }

        public static float getAxisVelocityForPointer(VelocityTracker tracker, int axis, int pointerId) {
            return tracker.getAxisVelocity(axis, pointerId);
        }

        public static boolean hasAxis(VelocityTracker tracker, int axis) {
            return tracker.isAxisSupported(axis);
        }
    }

}
