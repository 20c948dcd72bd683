/*
 * Orders sensor descriptions deterministically by a long cascade of keys. The same order applies
 * to live Sensor objects, in sortedSensors, and to SensorInfo snapshots, in the static comparator.
 * Type decides first; each later key only breaks ties, and the id or handle comes last.
 */
package app.core;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Measurements {

  public static final Comparator<SensorInfo> comparator;

  /**
   * Returns a new list and never changes the argument; a null list gives an empty result. The raw
   * List is cast, so a non-Sensor element throws ClassCastException.
   */
  public static ArrayList sortedSensors(List sensors) {
    var filtered = new ArrayList<Sensor>();
    if (sensors != null) {
      // Null entries are dropped, so the comparator never sees a null sensor.
      for (Sensor sensor : (List<Sensor>) sensors) if (sensor != null) filtered.add(sensor);
    }
    // Null strings sort before non-null ones, through nullsFirst. Booleans sort false before true,
    // so non-wake-up sensors come before wake-up sensors that tie on every earlier key.
    var comparator = Comparator.<Sensor>comparingInt(Sensor::getType)
                               .thenComparing(Sensor::getVendor, Comparator.nullsFirst(new ComparatorByKind(1)))
                               .thenComparing(Sensor::getName, Comparator.nullsFirst(new ComparatorByKind(1)))
                               .thenComparing(Sensor::getStringType, Comparator.nullsFirst(new ComparatorByKind(1)))
                               .thenComparingInt(Sensor::getVersion).thenComparingInt(Sensor::getReportingMode)
                               .thenComparingDouble(Measurements::max)
                               .thenComparingDouble(Sensor::getResolution)
                               .thenComparingDouble(Sensor::getPower).thenComparingInt(Sensor::getMaxDelay)
                               .thenComparingInt(Sensor::getMinDelay).thenComparingInt(Sensor::getFifoMaxEventCount)
                               .thenComparingInt(Sensor::getFifoReservedEventCount).thenComparing(c -> c != null && c.isWakeUpSensor()).thenComparingInt(Sensor::getId);
    filtered.sort(comparator);
    return filtered;
  }

  /**
   * Gives 0.0 for a null sensor, so the range key never dereferences null.
   */
  private static double max(Sensor c) {
    if (c != null) return c.getMaximumRange();
    else return 0.0D;
  }

  /**
   * Value snapshot of a sensor's properties, ordered by the static comparator.
   */
  public static final class SensorInfo {
    public final int type;
    public final int version;
    public final int minDelay;
    public final float power;
    public final float maxRange;
    public final float resolution;
    public final int maxDelay;
    public final int reportingMode;
    public final int fifoReservedEventCount;
    public final int fifoMaxEventCount;
    public final boolean wakeUp;
    public final int handle;
    public final String name;
    public final String vendor;
    public final String stringType;

    public SensorInfo(int type, int version, int minDelay, float power,
                      float maxRange, float resolution, int maxDelay, int reportingMode,
                      int fifoReservedEventCount, int fifoMaxEventCount, boolean wakeUp,
                      int handle, String name, String vendor, String stringType) {
      this.type = type;
      this.version = version;
      this.minDelay = minDelay;
      this.power = power;
      this.maxRange = maxRange;
      this.resolution = resolution;
      this.maxDelay = maxDelay;
      this.reportingMode = reportingMode;
      this.fifoReservedEventCount = fifoReservedEventCount;
      this.fifoMaxEventCount = fifoMaxEventCount;
      this.wakeUp = wakeUp;
      this.handle = handle;
      this.name = name;
      this.vendor = vendor;
      this.stringType = stringType;
    }
  }

  static {
    // Same key order as sortedSensors, with handle in the place of the sensor id.
    comparator = Comparator.<SensorInfo>comparingInt(c -> c.type)
            .thenComparing(c -> c.vendor, Comparator.nullsFirst(new ComparatorByKind(1)))
            .thenComparing(c -> c.name, Comparator.nullsFirst(new ComparatorByKind(1)))
            .thenComparing(c -> c.stringType, Comparator.nullsFirst(new ComparatorByKind(1)))
            .thenComparingInt(c -> c.version)
            .thenComparingInt(c -> c.reportingMode)
            .thenComparingDouble(c -> c.maxRange)
            .thenComparingDouble(c -> c.resolution)
            .thenComparingDouble(c -> c.power)
            .thenComparingInt(c -> c.maxDelay)
            .thenComparingInt(c -> c.minDelay)
            .thenComparingInt(c -> c.fifoMaxEventCount)
            .thenComparingInt(c -> c.fifoReservedEventCount)
            .thenComparing(c -> c.wakeUp)
            .thenComparingInt(c -> c.handle);
  }

}
