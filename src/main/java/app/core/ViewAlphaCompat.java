/*
 * Sets a view's alpha and visibility. Alpha goes through the transition-alpha methods first and
 * falls back to plain alpha once a NoSuchMethodError shows they are absent. Visibility is written
 * by reflection into View's private flags field, which is looked up once and cached in static
 * fields shared by every instance.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.View;

import java.lang.reflect.Field;

public class ViewAlphaCompat {

    // Cleared once the transition alpha API turns out to be missing on this device
    public static boolean alphaApiAvailable = true;

    @SuppressLint("NewApi")
    public float getAlpha(View view) {
        if (alphaApiAvailable) {
            try {
                return TransitionAlphaHelper.getTransitionAlpha(view);
            } catch (NoSuchMethodError e) {
                // Because the flag is static, one failure switches every instance to plain alpha
                // for the rest of the process.
                alphaApiAvailable = false;
            }
        }
        return view.getAlpha();
    }

    @SuppressLint("NewApi")
    public void setAlpha(View view, float alpha) {
        if (alphaApiAvailable) {
            try {
                TransitionAlphaHelper.setTransitionAlpha(view, alpha);
                return;
            } catch (NoSuchMethodError e) {
                alphaApiAvailable = false;
            }
        }
        view.setAlpha(alpha);
    }

    /**
     * The lookup runs at most once; if the field is missing, viewFlagsField stays null and
     * setVisibility silently does nothing.
     */
    public static boolean viewFlagsLookedUp = false;
    public static Field viewFlagsField;

    // Writes the visibility bits straight into View.mViewFlags via reflection
    @SuppressLint("SoonBlockedPrivateApi")
    public void setVisibility(View view, int visibility) {
        if (!viewFlagsLookedUp) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            viewFlagsLookedUp = true;
        }
        if (viewFlagsField != null) {
            try {
                // Only the masked bits change; visibility must fit inside them, e.g. flags 0x1D
                // with visibility 0x8 gives 0x11 | 0x8 = 0x19.
                int flags = viewFlagsField.getInt(view);
                // 0xC is the visibility mask within mViewFlags
                viewFlagsField.setInt(view, (flags & ~0xC) | visibility);
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Holds the transition-alpha calls whose NoSuchMethodError the enclosing methods catch.
     */
    public static final class TransitionAlphaHelper {

        public static float getTransitionAlpha(View view) {
            return view.getTransitionAlpha() ;
        }

        public static void setTransitionAlpha(View view, float alpha) {
            view.setTransitionAlpha(alpha) ;
        }

    }
}
