package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/** The tab chips' look (ActionClickListener2 kind 4): a selected chip is filled light blue; on ViewKit. */
public final class TabStyle {
    private TabStyle() {
    }

    public static final int colorAccent = UiFactory.colorBlue50;
    public static final int borderColor = ViewKit.borderColor;

    public static GradientDrawable roundedBackground(Context context, int fillColor, int radiusDp, int strokeDp,
                                                     int strokeColor) {
        return ViewKit.roundedBackground(context, fillColor, radiusDp, strokeDp, strokeColor);
    }
}
