package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Sizes, colours and small views of the picker dialogs (ActionClickListener2), on UiFactory's palette. */
public final class ViewKit {
    private ViewKit() {
    }

    public static final int selectedColor = UiFactory.colorBlue50;
    public static final int borderColor = UiFactory.colorSlate200;
    public static final int titleColor = UiFactory.colorTextPrimary;
    public static final int accentColor = UiFactory.colorPrimary;
    public static final int mutedColor = UiFactory.colorTextMuted;

    public static int dp(Context context, int dp) {
        return UiFactory.dpToPx(context, dp);
    }

    /** A vertical card on a white background rounded by radiusDp. */
    public static LinearLayout createRow(Activity activity, int radiusDp) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackground(roundedBackground(activity, Color.WHITE, radiusDp, 1, borderColor));
        return row;
    }

    public static GradientDrawable roundedBackground(Context context, int fillColor, int radiusDp, int strokeDp,
                                                     int strokeColor) {
        GradientDrawable drawable = AppUtils3.createColorDrawable(fillColor);
        drawable.setCornerRadius(dp(context, radiusDp));
        drawable.setStroke(dp(context, strokeDp), strokeColor);
        return drawable;
    }

    public static TextView createText(Activity activity, String text, int textSp, int color, boolean bold) {
        return UiFactory.createLabel(activity, text, textSp, color, bold);
    }

    public static int statusColor(SearchModel.ConnectionState state) {
        return state == SearchModel.ConnectionState.UNKNOWN ? mutedColor : accentColor;
    }
}
