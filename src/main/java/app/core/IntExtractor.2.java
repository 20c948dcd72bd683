package app.core;

import android.hardware.Sensor;
import android.util.Size;

import java.util.function.ToIntFunction;

// Reads one int property from an object; which one is chosen by kind.
public final class IntExtractor implements ToIntFunction {
   public final int kind;

   public IntExtractor(int kind) {
      this.kind = kind;
   }

   @Override
   public int applyAsInt(Object value) {
      switch (this.kind) {
         case 0:
            return ((Size)value).getWidth();
         case 1:
            return ((DeviceReport.Entry)value).order;
         case 2:
            return ((Sensor)value).getMaxDelay();
         case 3:
            return ((Sensor)value).getFifoMaxEventCount();
         case 4:
            return ((Sensor)value).getVersion();
         case 5:
            return ((DeviceReport.Entry)value).weight;
         case 6:
            return ((DeviceReport.Entry)value).level;
         default:
            return ((NamedValue)value).name.length();
      }
   }
}
