package app.core;

/** Per-tracker fallback state of VelocityTrackerRegistry (androidx.core VelocityTrackerFallback): holds nothing yet. */
public final class SensorSmoothingBuffer {
}
