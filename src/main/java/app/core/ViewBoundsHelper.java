/*
 * Sets a view's four bounds through the direct View call when the platform provides it. The first
 * NoSuchMethodError turns that path off for every instance through a static flag, after which
 * setBounds does nothing.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewBoundsHelper extends ViewMatrixCompat {

    public static boolean nativeEnabled = true;

    @SuppressLint("NewApi")
    public void setBounds(View view, int left, int top, int right, int bottom) {
        if (nativeEnabled) {
            try {
                NativeBounds.setLeftTopRightBottom(view, left, top, right, bottom);
            } catch (NoSuchMethodError unused) {
                nativeEnabled = false;
            }
        }
    }

    /**
     * Keeps the direct call in a separate class, so a missing method shows up as a
     * NoSuchMethodError that setBounds catches.
     */
    public static final class NativeBounds {
        public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
            view.setLeftTopRightBottom(left, top, right, bottom);
        }
    }
}
