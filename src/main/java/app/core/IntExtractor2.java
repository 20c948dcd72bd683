/*
 * Extracts one int from a value, where kind picks both the expected type and the field: 0 Size
 * height, 1 Sensor id, 2 maxDelay, 3 fifoMaxEventCount, and any other kind an EntryRecord code.
 */
package app.core;

import android.hardware.Sensor;
import android.util.Size;

import java.util.function.ToIntFunction;

public final class IntExtractor2 implements ToIntFunction {
    public final int kind;

    public IntExtractor2(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object value) {
        switch (kind) {
        case 0:
            return ((Size)value).getHeight();
        case 1:
            return ((Sensor)value).getId();
        case 2:
            return ((Measurements.SensorInfo)value).maxDelay;
        case 3:
            return ((Measurements.SensorInfo)value).fifoMaxEventCount;
        default:
            return ((PayloadCodec.EntryRecord)value).code;
        }
    }
}
