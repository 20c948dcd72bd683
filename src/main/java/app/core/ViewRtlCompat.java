/*
 * Reports whether a view is laid out right to left. When the class loads, it also tries to make
 * View's hidden computeFitSystemWindows method accessible through reflection.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

public final class ViewRtlCompat {
    /**
     * True on API level 27 and above.
     */
    public static final boolean SDK_AT_LEAST_27 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;

    public static boolean isRtl(View v) {
        Field reflectedField = ViewReflection.reflectedField;
        return v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    static {
        // Makes the hidden View.computeFitSystemWindows method accessible, if present.
        try {
            // getDeclaredMethod needs the exact parameter list, here two Rects.
            Class[] parameterTypes = {Rect.class, Rect.class};
            AccessibleObject method = View.class.getDeclaredMethod("computeFitSystemWindows",
                    parameterTypes);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
        }
    }
}
