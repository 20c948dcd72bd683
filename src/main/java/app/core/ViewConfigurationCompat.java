/*
 * Returns the scaled horizontal and vertical scroll factors by calling the ViewConfiguration
 * getters added in API level 26.
 */
package app.core;

import android.view.ViewConfiguration;

public final class ViewConfigurationCompat {
    public static float getHorizontalScrollFactor(ViewConfiguration config) {
        return config.getScaledHorizontalScrollFactor();
    }

    public static float getVerticalScrollFactor(ViewConfiguration config) {
        return config.getScaledVerticalScrollFactor();
    }
}
