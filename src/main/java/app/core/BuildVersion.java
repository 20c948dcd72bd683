package app.core;

import android.os.Build;

/** The device's SDK level, as read by the Kotlin stdlib copies. */
public final class BuildVersion {

    public static final BuildVersion INSTANCE = new BuildVersion();

    public final Integer sdkInt = Build.VERSION.SDK_INT;
}
