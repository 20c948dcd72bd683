package app.core;

import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/** Device information gathering: telephony values read through hidden TelephonyManager methods. */
public final class DeviceInfoCollector {
    /** Where the collected report records its errors (HostBridge as Reporter). */
    public FileCollector writer;

    private DeviceInfoCollector() {
    }

    /** Calls a public TelephonyManager method by name; null when it is missing or fails. */
    public static Object invokeTelephonyMethod(TelephonyManager telephony, String name, Object[] args) {
        if (telephony == null) {
            return null;
        }
        try {
            for (Method method : TelephonyManager.class.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(telephony, args);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
