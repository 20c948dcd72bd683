package app.core;

/** Process-wide static slots for a flag and a shared provider. */
public final class GlobalConfigHolder {

    public static boolean enabled;
    public static DeviceIdProvider currentConfig;

}
