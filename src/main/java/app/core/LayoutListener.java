/*
 * Passes each global layout pass of the observed view tree to the plan picker as a request to
 * update its details.
 */
package app.core;

import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PlanPickerView host;

    public LayoutListener(PlanPickerView host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        host.requestDetailsUpdate();
    }
}
