/*
 * Function whose result depends on kind: 0 gives a new empty list, 1 a sensor info's vendor, 2 a
 * platform sensor's name, and any other value a new empty insertion-ordered map.
 */
package app.core;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Function;

public final class ValueMapper implements Function {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object t) {
        return switch (kind) {
            case 0 -> new ArrayList();
            // Kinds 1 and 2 cast the input, so an argument of the wrong type throws
            // ClassCastException.
            case 1 -> ((Measurements.SensorInfo) t).vendor;
            case 2 -> ((Sensor) t).getName();
            default -> new LinkedHashMap();
        };
    }
}
