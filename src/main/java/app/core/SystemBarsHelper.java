package app.core;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Sets whether the window's decor view fits the system windows.
 */
public final class SystemBarsHelper {

    /**
     * On API 30+ delegates to {@link Window#setDecorFitsSystemWindows}; below that clears or sets
     * the layout-stable / layout-hide-navigation / layout-fullscreen flags.
     */
    public static void setSystemBarsVisible(Window window, boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30.applyDecorFit(window, visible);
        } else {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (visible) {
                flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static final class Api30 {
        public static void applyDecorFit(Window window, boolean visible) {
            window.setDecorFitsSystemWindows(visible);
        }
    }
}
