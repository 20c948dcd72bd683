/*
 * Moves a View so its top sits targetTop below expectedTop and its left returns to expectedLeft,
 * offsetting by the difference from where it is now. With top 50, expectedTop 40 and targetTop 15,
 * it offsets by 15 - 10 = 5.
 */
package app.core;

import android.view.View;

import java.lang.reflect.Field;

public final class ViewOffsetHelper {
    public int expectedLeft;
    public int expectedTop;
    public int targetTop;
    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        int top = this.view.getTop();
        View view = this.view;
        Field field = ViewAttrsLoader.cachedField;
        view.offsetTopAndBottom(this.targetTop - (top - this.expectedTop));
        view.offsetLeftAndRight(0 - (view.getLeft() - this.expectedLeft));
    }
}
