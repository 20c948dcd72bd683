/*
 * Static forwarders that pass each nested scroll or fling event straight to the matching callback
 * on the given ViewParent. Methods that return a value return the parent's answer unchanged. The
 * class holds no state.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;

public final class ViewParentHelper {

    /**
     * The consumed flag tells the parent whether the child used the fling, and the result says
     * whether the parent did.
     */
    public static boolean dispatchNestedFling(final ViewParent p, final View target, final float vX, final float vY, final boolean consumed) {
        return p.onNestedFling(target, vX, vY, consumed);
    }

    /**
     * Lets the parent take the fling before the child, and true means it did.
     */
    public static boolean dispatchNestedPreFling(final ViewParent p, final View target, final float vX, final float vY) {
        return p.onNestedPreFling(target, vX, vY);
    }

    /**
     * The parent may write the distances it uses into the consumed array.
     */
    public static void dispatchNestedPreScroll(final ViewParent p, final View target, final int dX, final int dY, final int[] consumed) {
        p.onNestedPreScroll(target, dX, dY, consumed);
    }

    public static void dispatchNestedScroll(final ViewParent p, final View target, final int deltaScrollConsumedX, final int deltaScrollConsumedY, final int deltaScrollUnconsumedX, final int deltaScrollUnconsumedY) {
        p.onNestedScroll(target, deltaScrollConsumedX, deltaScrollConsumedY, deltaScrollUnconsumedX, deltaScrollUnconsumedY);
    }

    public static void acceptNestedScroll(final ViewParent p, final View child, final View target, final int axes) {
        p.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Under the ViewParent contract, only a true result here is followed by
     * onNestedScrollAccepted.
     */
    public static boolean startNestedScroll(final ViewParent p, final View child, final View target, final int axes) {
        return p.onStartNestedScroll(child, target, axes);
    }

    public static void stopNestedScroll(final ViewParent p, final View target) {
        p.onStopNestedScroll(target);
    }

}
