/*
 * Shifts a view sideways by its full width and hides it when behavior.s8 accepts it, and returns
 * whether it did.
 */
package app.core;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissCallback implements ViewMatcher {

    public final SwipeDismissBehavior behavior;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean matches(View child) {
        SwipeDismissBehavior behavior = this.behavior;
        if (behavior.s8(child)) {
            boolean isRtl = child.getLayoutDirection() == 1;
            int direction = behavior.d3;
            // The offset is negative width when d3 is 0 in right-to-left layout (direction 1) or 1
            // in left-to-right, otherwise positive; for a 200-pixel child in left-to-right with d3
            // at 1, the offset is -200.
            child.offsetLeftAndRight((direction == 0 && isRtl) || (direction == 1 && !isRtl) ? -child.getWidth() : child.getWidth());
            child.setAlpha(0.0F);
            return true;
        }
        return false;
    }
}
