package app.core;

import android.os.Build;
import android.telephony.TelephonyManager;

public final class TelephonyReflector implements ValueSupplier {

   public final TelephonyManager telephony;
   public final DeviceInfoCollector owner;
   public final int mode;

   public TelephonyReflector(
         final DeviceInfoCollector owner,
         final TelephonyManager telephony,
         final int mode
   ) {
      super();
      this.mode = mode;
      this.owner = owner;
      this.telephony = telephony;
   }

   @Override
   public final Object get() {
      switch (mode) {
         case 0:
            return DeviceInfoCollector.invokeTelephonyMethod(telephony, "getLteOnCdmaMode", new Object[0]);
         case 1:
            return DeviceInfoCollector.invokeTelephonyMethod(telephony, "", new Object[0]);
         default:
            Object count = DeviceInfoCollector.invokeTelephonyMethod(telephony, "getSimCount", new Object[0]);
            if (count == null) {
               count = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                     Integer.valueOf(telephony.getActiveModemCount()) : null;
            }
            return count;
      }
   }
}
