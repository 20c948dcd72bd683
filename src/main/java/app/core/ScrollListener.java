/*
 * Forwards each scroll change in the observed view tree to the plan picker so that it refreshes
 * its details.
 */
package app.core;

import android.view.ViewTreeObserver;

public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final PlanPickerView host;

    public ScrollListener(PlanPickerView host) {
        this.host = host;
    }

    @Override
    public void onScrollChanged() {
        host.requestDetailsUpdate();
    }
}
