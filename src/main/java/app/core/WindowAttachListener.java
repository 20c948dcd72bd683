package app.core;

import android.view.View;

/** Requests window insets once the view is attached (SystemBarUtils.applyEdgeToEdge). */
public final class WindowAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        ViewAttrsLoader.InsetsRequests.requestInsets(view);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
