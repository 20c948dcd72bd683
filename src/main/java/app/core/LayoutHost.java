package app.core;

import android.view.View;

/** What hosts laid-out views (VisibilityLayoutListener); LayoutCallback hears when a view is laid out visible. */
public interface LayoutHost {
    interface LayoutCallback {
        void onViewVisible(View view);
    }
}
