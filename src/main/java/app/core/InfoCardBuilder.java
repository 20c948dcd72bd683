/*
 * Builds a rounded, bordered card that shows one DayDetails as Android views: a bold header, a
 * coloured range line, six label/value rows and a muted closing line. createInfoCard puts the card
 * together from the helpers below. Its range line and two of its rows pick their text from the
 * details' edge and display mode. Every size in dp goes through dpToPx so that it scales with
 * screen density. The only shared state is the set of constant colours.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InfoCardBuilder {
    static {
        // Border color is computed but never used
        Color.rgb(226, 232, 240);
    }

    /**
     * Colour roles: title for the header, body for row values, muted for row labels and the
     * closing line, accent for the range line and the border, and accent_bg for the card fill.
     */
    public static final int color_info_card_title = Color.rgb(15, 23, 42);
    public static final int color_info_card_body = Color.rgb(51, 65, 85);
    public static final int color_info_card_muted = Color.rgb(100, 116, 139);
    public static final int color_info_card_accent = Color.rgb(37, 99, 235);
    public static final int color_info_card_accent_bg = Color.rgb(239, 246, 255);

    public static LinearLayout createInfoCard(Context context, DayDetails details) {
        LinearLayout infoCard = new LinearLayout(context);
        infoCard.setOrientation(LinearLayout.VERTICAL);
        // Padding is 16dp on the left and right and 14dp on the top and bottom, converted to
        // pixels for this device.
        infoCard.setPadding(dpToPx(context, 16), dpToPx(context, 14), dpToPx(context, 16), dpToPx(context, 14));
        GradientDrawable infoCardBg = AppUtils3.createColorDrawable(color_info_card_accent_bg);
        // The radius is a fixed 32 px and is not scaled by density, unlike the padding.
        infoCardBg.setCornerRadius(16 * 2.0F);
        // The stroke width is 1 px, also unscaled.
        infoCardBg.setStroke(1, color_info_card_accent);
        infoCard.setBackground(infoCardBg);
        infoCard.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The header is 16sp bold text in a full-width row of fixed 26dp height.
        infoCard.addView(createTextView(context, StringDecoder.decode(new byte[]{}, new byte[]{}), 16f, color_info_card_title, true), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 26)));
        String rangeText;
        RangeEdge edge = details.edge;
        // START picks one text, and every other edge value, END included, falls to the second.
        rangeText = edge == RangeEdge.START ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{});
        TextView infoRangeLine = createTextView(context, rangeText, 12f, color_info_card_accent, false);
        LinearLayout.LayoutParams rangeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeParams.topMargin = dpToPx(context, 2);
        infoCard.addView(infoRangeLine, rangeParams);
        // Data rows
        infoCard.addView(createLabelValueRow(context, StringDecoder.decode(new byte[]{}, new byte[]{}),
                details.displayMode == DisplayMode.INPUT ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(context, 10));
        // A three-way choice: one text for START, one for END, and a third for any other edge
        // value.
        infoCard.addView(createLabelValueRow(context, StringDecoder.decode(new byte[]{}, new byte[]{}),
                edge == RangeEdge.START ? StringDecoder.decode(new byte[]{}, new byte[]{}) : edge == RangeEdge.END ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})), createTopMarginParams(context, 4));
        // Title, subtitle, detail and note are passed straight in as row values, with no
        // formatting.
        infoCard.addView(createLabelValueRow(context, StringDecoder.decode(new byte[]{}, new byte[]{}), details.title), createTopMarginParams(context, 4));
        infoCard.addView(createLabelValueRow(context, StringDecoder.decode(new byte[]{}, new byte[]{}), details.subtitle), createTopMarginParams(context, 4));
        infoCard.addView(createLabelValueRow(context, StringDecoder.decode(new byte[]{}, new byte[]{}), details.detail), createTopMarginParams(context, 4));
        infoCard.addView(createLabelValueRow(context, StringDecoder.decode(new byte[]{}, new byte[]{}), details.note), createTopMarginParams(context, 4));
        // The closing line is muted 12sp text set 8dp below the last row.
        TextView infoDayName = createTextView(context, StringDecoder.decode(new byte[]{}, new byte[]{}), 12f, color_info_card_muted, false);
        LinearLayout.LayoutParams infoDayNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoDayNameParams.topMargin = dpToPx(context, 8);
        infoCard.addView(infoDayName, infoDayNameParams);
        return infoCard;
    }

    /**
     * Full-width, wrap-content layout params whose top margin is given in dp.
     */
    public static LinearLayout.LayoutParams createTopMarginParams(Context context, int dp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(context, dp);
        return params;
    }

    /**
     * Lays out a vertically centred row. The label has a fixed 72dp width, and the bold value is
     * right-aligned in whatever width remains. Both are 24dp high.
     */
    public static LinearLayout createLabelValueRow(Context context, String label, String value) {
        LinearLayout row = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        TextView labelView = createTextView(context, label, 12f, color_info_card_muted, false);
        row.addView(labelView, new LinearLayout.LayoutParams(dpToPx(context, 72),
                dpToPx(context, 24)));
        TextView valueView = createTextView(context, value, 12f, color_info_card_body, false);
        valueView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // A width of 0 with weight 1 makes the value fill the space the label leaves.
        row.addView(valueView, new LinearLayout.LayoutParams(0, dpToPx(context, 24), 1f));
        return row;
    }

    /**
     * Makes a vertically centred TextView. The size goes to the one-argument setTextSize, so it is
     * read as sp.
     */
    public static TextView createTextView(Context context, String value, float textSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(textSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return view;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds dp times density. For example, 16dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
