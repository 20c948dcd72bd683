package app.core;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/** Small helpers of the library copies: theme colours (Material MaterialColors) and blank checks (payment SDK). */
public final class DeviceUtils {

    public static int resolveThemeInt(Context context, int attr, int defaultValue) {
        return MaterialColors.getColor(context, attr, defaultValue);
    }

    public static boolean isBlank(String text) {
        return !StringChecks.isValid(text);
    }
}
