/*
 * Snapshots the theme's elevation overlay settings and the display density from a Context. Missing
 * theme attributes fall back to false or 0.
 */
package app.core;

import android.content.Context;

import com.renvivel.android.R;

public final class ElevationOverlayConfig {
    public static final int ELEVATION_DP_OFFSET;
    public final int accentColor;
    public final boolean elevationOverlayEnabled;
    public final float density;
    public final int overlayColor;
    public final int surfaceColor;

    static {
        // Math.round gives 5 for this value, and the long result is cast to int.
        ELEVATION_DP_OFFSET = (int) Math.round(5.1000000000000005d);
    }

    public ElevationOverlayConfig(Context context) {
        // Defaults to false when the theme does not define the attribute.
        boolean overlayEnabled = ThemeAttrs.resolveThemeBoolean(context, R.attr.elevationOverlayEnabled, false);
        int overlayColor = DeviceUtils.resolveThemeInt(context, R.attr.elevationOverlayColor, 0);
        int accentColor = DeviceUtils.resolveThemeInt(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = DeviceUtils.resolveThemeInt(context, R.attr.colorSurface, 0);
        // Density is read once here, so later configuration changes do not update it.
        float density = context.getResources().getDisplayMetrics().density;
        this.elevationOverlayEnabled = overlayEnabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }
}
