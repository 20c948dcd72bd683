package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

/**
 * Static view helpers that delegate to an API-level specific implementation.
 */
public final class ViewUtils2 {
    public static ViewBoundsHelper impl;

    /**
     * {@link Property} for setting the alpha which is animatable.
     */
    public static final Property<View, Float> TRANSLATION_ALPHA = new Property<View, Float>(
            Float.class, "translationAlpha") {
        @Override
        public Float get(View view) {
            return ViewUtils2.impl.getAlpha(view);
        }

        @Override
        public void set(View view, Float alpha) {
            ViewUtils2.impl.setAlpha(view, alpha);
        }
    };

    static {
        new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
                return view.getClipBounds();
            }

            @Override
            public void set(View view, Rect clipBounds) {
                view.setClipBounds(clipBounds);
            }
        };
    }

    public static void setBounds(View view, int l, int t, int r, int b) {
        ViewUtils2.impl.setBounds(view, l, t, r, b);
    }

    public static void setTransitionAlpha(View view, int alpha) {
        ViewUtils2.impl.setVisibility(view, alpha);
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            impl = new SkipMonitorApi29();
        } else {
            impl = new ViewBoundsHelper();
        }
    }
}
