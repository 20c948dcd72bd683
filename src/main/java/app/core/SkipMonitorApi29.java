package app.core;

import android.view.View;

/** ViewUtils2's helper on API 29+, where the transition calls are public (androidx.transition ViewUtilsApi29). */
public final class SkipMonitorApi29 extends ViewBoundsHelper {

    @Override
    public float getAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void setAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public void setVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
