package app.core;

import android.hardware.Sensor;
import android.net.wifi.ScanResult;

import java.util.function.ToIntFunction;

public final class IntExtractor implements ToIntFunction {

    public final int kind;

    public IntExtractor(int i) {
        this.kind = i;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (this.kind) {
            case 0:
                return ((SensorSorter.SensorInfo) obj).type;
            case 1:
                return ((SensorSorter.SensorInfo) obj).version;
            case 2:
                return ((Sensor) obj).getType();
            case 3:
                return ((Sensor) obj).getMinDelay();
            case 4:
                return ((Sensor) obj).getFifoReservedEventCount();
            case 5:
                return ((Sensor) obj).getReportingMode();
            case 6:
                return ((SensorSorter.SensorInfo) obj).reportingMode;
            default:
                return ((ScanResult) obj).level;
        }
    }
}
