/*
 * Layout parameters for toolbar items: the given size, a left margin of 8 converted by
 * DensityUtils.toPixels, and right, vertically centered gravity.
 */
package app.core;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

public final class ToolbarLayoutParams extends LinearLayout.LayoutParams {
    public ToolbarLayoutParams(int width,int height,Activity activity) {
        super(width, height);
        leftMargin=DensityUtils.toPixels(activity,8);
        gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    }
}
