/*
 * A ScrollView whose measured height is capped at 60 percent of the screen height, whatever height
 * its parent offers.
 */
package app.core;

import android.content.Context;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(final Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        final int maxHeight = (int) (screenHeight * 0.6f);
        // A bounded parent size is cut to the cap. For example, a 2000 px screen gives a cap of
        // 1200, so EXACTLY 1500 becomes AT_MOST 1200, and UNSPECIFIED uses 1200 directly.
        final int heightSpec = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec))
                : maxHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.AT_MOST));
    }
}
