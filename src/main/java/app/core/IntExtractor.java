/*
 * Maps an object to an int through a selector fixed at construction, so one class serves as
 * sixteen different int getters for ToIntFunction. Each selector casts its argument to one type:
 * SensorInfo, Sensor, ScanResult, Size, DeviceReport.Entry or NamedValue. It then reads one field
 * or getter from it.
 */
package app.core;

import android.hardware.Sensor;
import android.net.wifi.ScanResult;
import android.util.Size;

import java.util.function.ToIntFunction;

public final class IntExtractor implements ToIntFunction {

    /**
     * Picks the getter in applyAsInt. The caller must pass objects of the type that this selector
     * casts to, or the cast throws ClassCastException.
     */
    public final int kind;

    public IntExtractor(int i) {
        this.kind = i;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Measurements.SensorInfo) obj).type;
            case 1:
                return ((Measurements.SensorInfo) obj).version;
            case 2:
                return ((Sensor) obj).getType();
            case 3:
                return ((Sensor) obj).getMinDelay();
            case 4:
                return ((Sensor) obj).getFifoReservedEventCount();
            case 5:
                return ((Sensor) obj).getReportingMode();
            case 6:
                return ((Measurements.SensorInfo) obj).reportingMode;
            case 7:
                return ((ScanResult) obj).level;
            case 8:
                return ((Size) obj).getWidth();
            case 9:
                return ((DeviceReport.Entry) obj).order;
            case 10:
                return ((Sensor) obj).getMaxDelay();
            case 11:
                return ((Sensor) obj).getFifoMaxEventCount();
            case 12:
                return ((Sensor) obj).getVersion();
            case 13:
                return ((DeviceReport.Entry) obj).weight;
            case 14:
                return ((DeviceReport.Entry) obj).level;
            // Any kind outside 0 to 14, negatives included, lands here and returns the length of a
            // NamedValue name, so kind 15 with the name "abc" gives 3.
            default:
                return ((NamedValue) obj).name.length();
        }
    }
}
