/*
 * Lays an activity's window out edge to edge and keeps a content view padded for system bars.
 * applyEdgeToEdge makes the bars transparent via setBarColors, switches the keyboard mode to
 * resize, and allows drawing into display cutouts. It records the view's first padding and adds a
 * status-bar background overlay once per view. It then installs an insets listener and requests
 * insets now or on attach. statusBarColor derives the overlay color from the view's background and
 * an optional tagged child.
 */
package app.core;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvivel.android.R;

import java.lang.reflect.Field;

public final class SystemBarUtils {

    public static void applyEdgeToEdge(Activity activity, View view) {
        Window window = activity.getWindow();
        setBarColors(window, true);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears only the adjust bits of the soft-input mode and sets resize, keeping the state
        // bits the window already had.
        window.setSoftInputMode(window.getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        View decorView = window.getDecorView();
        DecorViewController controller = new DecorViewController(decorView);
        InsetsControllerCompat.Impl insets;
        // From API 30 on, the platform insets controller is used; earlier versions fall back to
        // the legacy implementation over the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InsetsControllerCompat.Api30Impl api30 = new InsetsControllerCompat.Api30Impl(window.getInsetsController(), controller);
            insets = api30;
            api30.window = window;
        } else {
            insets = new InsetsControllerCompat.LegacyImpl(window, controller);
        }
        insets.show(7);
        EdgeInsets original = (EdgeInsets) view.getTag(R.id.host_system_bars_original_padding);
        // The first padding is cached in a tag, so repeated calls restore from the original
        // padding instead of stacking insets onto padding that was already adjusted.
        if (original == null) {
            original = EdgeInsets.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            view.setTag(R.id.host_system_bars_original_padding, original);
        }
        // The status-bar background is created only once per view, so repeated calls do not stack
        // overlays or layout listeners.
        if (view.getTag(R.id.host_system_bars_status_background) == null) {
            ColorDrawable statusBg = new ColorDrawable(statusBarColor(view));
            view.setTag(R.id.host_system_bars_status_background, statusBg);
            view.getOverlay().add(statusBg);
            view.addOnLayoutChangeListener(new LayoutChangeListener(1, statusBg));
        }
        HostBridge bridge = new HostBridge(7, original);
        Field reflectedField = ViewAttrsLoader.reflectedField;
        ViewAttrsLoader.InsetsListeners.setInsetsListener(view, bridge);
        // Insets can only be requested on an attached view; otherwise the request waits for an
        // attach listener.
        if (view.isAttachedToWindow()) {
            ViewAttrsLoader.InsetsRequests.requestInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new WindowAttachListener());
        }
    }

    /**
     * Only ColorDrawable and GradientDrawable backgrounds yield a color; a gradient's color list
     * is resolved for the view's current drawable state, and every other case returns fallback.
     */
    public static int backgroundColor(View view, int fallback) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        if (background instanceof GradientDrawable) {
            ColorStateList tint = ((GradientDrawable) background).getColor();
            if (tint != null) {
                return tint.getColorForState(view.getDrawableState(), tint.getDefaultColor());
            }
            return fallback;
        }
        return fallback;
    }

    public static int statusBarColor(View view) {
        int color = backgroundColor(view, 0);
        View bar = view.findViewWithTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // A visible tagged child's background is composited over the view's color; if the child
        // has no readable background, it falls back to the view's own color.
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            color = androidx.core.graphics.ColorUtils.compositeColors(backgroundColor(bar, color), color);
        }
        return color;
    }

    public static void setBarColors(Window window, boolean lightIcons) {
        SystemBarsHelper.setSystemBarsVisible(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Turning off contrast enforcement on API 29 and later stops the system from adding its
        // own scrim behind the transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(Color.TRANSPARENT);
        }
        View decorView = window.getDecorView();
        DecorViewController controller = new DecorViewController(decorView);
        InsetsControllerCompat.Impl insets;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InsetsControllerCompat.Api30Impl api30 = new InsetsControllerCompat.Api30Impl(window.getInsetsController(), controller);
            insets = api30;
            api30.window = window;
        } else {
            insets = new InsetsControllerCompat.LegacyImpl(window, controller);
        }
        // The same flag drives both bars, so status and navigation icons always share one
        // appearance.
        insets.setAppearanceLightNavigationBars(lightIcons);
        insets.setAppearanceLightStatusBars(lightIcons);
    }
}
