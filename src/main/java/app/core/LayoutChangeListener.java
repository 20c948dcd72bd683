package app.core;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/** Layout-change kind-switch. Kind 1: keeps the status-bar backdrop (SystemBarUtils) as wide as the view, in its colour. */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            default: {
                ColorDrawable statusBackground = (ColorDrawable) target;
                statusBackground.setColor(SystemBarUtils.statusBarColor(view));
                statusBackground.setBounds(0, 0, right - left, statusBackground.getBounds().height());
                break;
            }
        }
    }
}
