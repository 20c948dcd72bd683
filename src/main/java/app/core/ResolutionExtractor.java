/*
 * Reads a resolution as a double from either a platform Sensor or a SensorInfo record, and the
 * kind set at construction picks which one.
 */
package app.core;

import android.hardware.Sensor;

import java.util.function.ToDoubleFunction;

public final class ResolutionExtractor implements ToDoubleFunction {
    public final int kind;
    
    public ResolutionExtractor(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final double applyAsDouble(Object input) {
        // Kind 0 expects a Sensor. Any other kind casts to SensorInfo, so passing the wrong type
        // throws ClassCastException.
        switch (kind) {
            case 0:
                Sensor sensor = (Sensor) input;
                return sensor.getResolution();
            default:
                Measurements.SensorInfo info = (Measurements.SensorInfo) input;
                return info.resolution;
        }
    }
}
