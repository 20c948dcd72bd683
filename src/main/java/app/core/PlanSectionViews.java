/*
 * Builds the Android views for a plan section: a row of action buttons, a card for each target, a
 * section that shows either a status message or the first target with a way to open all targets,
 * and a list of assets turned into picker items. buildSectionView and showItemsDialog both reuse
 * buildItemView to draw targets, and createItemParams supplies the vertical spacing used
 * throughout. All visible text comes from decoded strings passed through StringDecoder. No state
 * is kept between calls; each method builds new views from its arguments and returns or shows
 * them.
 */
package app.core;

import static app.core.StringDecoder.appendDecoded;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers, so callers never create an instance.
 */
public final class PlanSectionViews {
    /**
     * Returns a horizontal row of 44dp-tall buttons. The first button is always added; a second,
     * equally wide button follows only when both flags are true, with a 10dp gap on its left.
     */
    public static LinearLayout buildActionButtons(Context context, boolean hasSecondary, boolean hasDanger, Callbacks.Listener listener) {
        LinearLayout linearLayout = AppBootstrap.createGravityLayout(context, Gravity.CENTER_VERTICAL);
        Button firstButton = createStyledButton(context, appendDecoded(new byte[]{}, new byte[]{}));
        // The click handler is built from the caller's listener and the value 0.
        firstButton.setOnClickListener(new CancelClick(listener, 0));
        // A width of 0 with weight 1 makes the buttons share the row's width equally, whether
        // there is one button or two.
        linearLayout.addView(firstButton, new LinearLayout.LayoutParams(0, UiFactory.dpToPx(context, 44), 1.0f));
        if (hasSecondary && hasDanger) {
            Button secondButton = createStyledButton(context, appendDecoded(new byte[]{}, new byte[]{}));
            secondButton.setOnClickListener(new ActionClickListener4(listener, 0));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, UiFactory.dpToPx(context, 44), 1.0f);
            layoutParams.leftMargin = UiFactory.dpToPx(context, 10);
            linearLayout.addView(secondButton, layoutParams);
        }
        return linearLayout;
    }

    /**
     * Builds the button style shared by this class: bold 14sp text on one line, cut off with an
     * ellipsis, on a light fill with 14dp rounded corners and a 1dp border.
     */
    public static Button createStyledButton(Context context, String str) {
        Button button = new Button(context);
        button.setText(str);
        button.setTextSize(14.0f);
        button.setAllCaps(false);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextColor(UiFactory.colorPrimary);
        // Clearing the text-based minimum height and width lets the 44dp view minimum set the
        // height, and lets the button shrink into a weighted slot.
        button.setMinHeight(0);
        button.setMinimumHeight(UiFactory.dpToPx(context, 44));
        button.setMinWidth(0);
        button.setPadding(UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 8), UiFactory.dpToPx(context, 12), UiFactory.dpToPx(context, 8));
        // Removing the state list animator drops the platform's default press elevation, so only
        // the flat drawable shows.
        button.setStateListAnimator(null);
        GradientDrawable createColorDrawable = AppUtils3.createColorDrawable(UiFactory.colorBlue50);
        createColorDrawable.setCornerRadius(UiFactory.dpToPx(context, 14));
        createColorDrawable.setStroke(UiFactory.dpToPx(context, 1), UiFactory.colorSlate200);
        button.setBackground(createColorDrawable);
        return button;
    }

    /**
     * Builds a vertical card for one target, tagged with a decoded prefix plus the target id. When
     * z is true (the compact first entry in a section), the title is kept to one line and a small
     * primary-colored label sits beside it; otherwise the title stands alone and may wrap.
     */
    public static LinearLayout buildItemView(Context context, ConfigParser.Target2 target2, boolean z) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(appendDecoded(new byte[]{}, new byte[]{}) + target2.id);
        // The title is the platform, else the locale, else a decoded fallback.
        TextView createLabel = UiFactory.createLabel(context, firstNonBlank(target2.platform, target2.locale, appendDecoded(new byte[]{}, new byte[]{})), 15.0f, UiFactory.colorTextPrimary, true);
        if (z) {
            createLabel.setMaxLines(1);
            createLabel.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout2.addView(createLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView createLabel2 = UiFactory.createLabel(context, appendDecoded(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorPrimary, false);
            createLabel2.setPadding(UiFactory.dpToPx(context, 8), 0, 0, 0);
            linearLayout2.addView(createLabel2);
            linearLayout.addView(linearLayout2);
        } else {
            linearLayout.addView(createLabel);
        }
        String release = target2.release;
        String releaseText;
        // A null release shows fixed text instead of a time.
        if (release == null) {
            releaseText = appendDecoded(new byte[]{}, new byte[]{});
        } else {
            StringBuilder sb = new StringBuilder().append(appendDecoded(new byte[]{}, new byte[]{}));
            // A release that parses as a number is read as epoch milliseconds and formatted in the
            // device's time zone; any other string is shown as given.
            Long millis = NumberUtils.parseLongOrNull(release);
            if (millis != null) {
                try {
                    release = DateTimeFormatter.ofPattern(appendDecoded(new byte[]{}, new byte[]{})).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(millis));
                } catch (RuntimeException e) {
                    // keep the unformatted value
                }
            }
            releaseText = sb.append(release).toString();
        }
        linearLayout.addView(UiFactory.createLabel(context, releaseText, 12.0f, UiFactory.colorTextMuted, false), createItemParams(context, 3));
        Long l = target2.priority;
        // Priority takes precedence over minVersion; each is shown after a decoded prefix. When
        // both are null the result is null and no line is added.
        String appendDecoded2 = l != null ? StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(appendDecoded(new byte[]{}, new byte[]{})).append(l)) : target2.minVersion != null ? StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(appendDecoded(new byte[]{}, new byte[]{})).append(target2.minVersion)) : null;
        if (appendDecoded2 != null) {
            linearLayout.addView(UiFactory.createLabel(context, appendDecoded2, 13.0f, UiFactory.colorTextSecondary, false), createItemParams(context, 3));
        }
        List<Link> list = target2.links;
        // CardHelper.summarize is called with the labels, the links and 4; a null result means the
        // summary line is left out.
        String summarize = CardHelper.summarize(target2.labels, list, 4);
        if (summarize != null) {
            linearLayout.addView(UiFactory.createLabel(context, appendDecoded(new byte[]{}, new byte[]{}).concat(summarize), 12.0f, UiFactory.colorTextMuted, false), createItemParams(context, 5));
        }
        return linearLayout;
    }

    /**
     * Returns the first argument trimmed if it is not blank, else the second trimmed, else the
     * third exactly as passed, which may be null or untrimmed. For example, ("  ", " b ", "c")
     * gives "b".
     */
    public static String firstNonBlank(String str, String str2, String str3) {
        if (str != null && !str.trim().isEmpty()) {
            return str.trim();
        }
        return (str2 == null || str2.trim().isEmpty()) ? str3 : str2.trim();
    }

    /**
     * Builds the schedule section for the current view state. Targets are shown only when the
     * schedule exists, its name matches a decoded value and the status is one of three accepted
     * values. Otherwise a single muted message chosen by the status is shown and the method
     * returns early.
     */
    public static LinearLayout buildSectionView(Context context, ViewState viewState) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(appendDecoded(new byte[]{}, new byte[]{}));
        String str = viewState.status;
        ConfigParser.Bundle2 bundle2 = viewState.schedule;
        if (bundle2 == null || !appendDecoded(new byte[]{}, new byte[]{}).equals(bundle2.name) || (!appendDecoded(new byte[]{}, new byte[]{}).equals(str) && !appendDecoded(new byte[]{}, new byte[]{}).equals(str) && !appendDecoded(new byte[]{}, new byte[]{}).equals(str))) {
            // The nested conditions pick one of three status-specific messages, with a default
            // message for any other status.
            linearLayout.addView(UiFactory.createLabel(context, appendDecoded(new byte[]{}, new byte[]{}).equals(str) ? appendDecoded(new byte[]{}, new byte[]{}) : appendDecoded(new byte[]{}, new byte[]{}).equals(str) ? appendDecoded(new byte[]{}, new byte[]{}) : appendDecoded(new byte[]{}, new byte[]{}).equals(str) ? appendDecoded(new byte[]{}, new byte[]{}) : appendDecoded(new byte[]{}, new byte[]{}), 13.0f, UiFactory.colorTextMuted, false), createItemParams(context, 12));
            return linearLayout;
        }
        final List<ConfigParser.Target2> list = bundle2.targets;
        // targets is read without a null check, so the schedule must carry a list; an empty list
        // shows a muted message.
        if (list.isEmpty()) {
            linearLayout.addView(UiFactory.createLabel(context, appendDecoded(new byte[]{}, new byte[]{}), 13.0f, UiFactory.colorTextMuted, false), createItemParams(context, 12));
        } else {
            // Only the first target is drawn, in compact form. Tapping it passes the whole list to
            // ClickRouter with mode 1.
            View buildItemView = buildItemView(context, list.get(0), true);
            buildItemView.setContentDescription(appendDecoded(new byte[]{}, new byte[]{}));
            buildItemView.setOnClickListener(new ClickRouter(context, 1, list));
            linearLayout.addView(buildItemView, createItemParams(context, 12));
            // The count label appears only when there are at least two targets. For 3 targets, the
            // decoded prefix is followed by 3. It has a 44dp minimum touch height and reuses its
            // text as its content description, and it routes taps the same way as the card.
            if (list.size() > 1) {
                TextView createLabel = UiFactory.createLabel(context, StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(appendDecoded(new byte[]{}, new byte[]{})).append(list.size())), 13.0f, UiFactory.colorPrimary, true);
                createLabel.setMinimumHeight(UiFactory.dpToPx(context, 44));
                createLabel.setSingleLine(true);
                createLabel.setEllipsize(TextUtils.TruncateAt.END);
                createLabel.setContentDescription(createLabel.getText());
                createLabel.setOnClickListener(new ClickRouter(context, 1, list));
                linearLayout.addView(createLabel);
            }
        }
        // Two of the accepted statuses add a note after the targets, one muted and one in the
        // warning color. The third accepted status adds nothing.
        if (appendDecoded(new byte[]{}, new byte[]{}).equals(str)) {
            linearLayout.addView(UiFactory.createLabel(context, appendDecoded(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextMuted, false), createItemParams(context, 4));
        } else if (appendDecoded(new byte[]{}, new byte[]{}).equals(str)) {
            linearLayout.addView(UiFactory.createLabel(context, appendDecoded(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorWarning, false), createItemParams(context, 4));
        }
        return linearLayout;
    }

    /**
     * Turns raw assets into picker items, keeping only the first asset with each id and keeping
     * the input order. z chooses between two decoded labels and is passed inverted as a flag to
     * each item.
     */
    public static PlanPickerView buildEntryList(Context context, List list, boolean z, Callbacks.Listener listener) {
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        for (ConfigParser.Asset asset : (List<ConfigParser.Asset>) list) {
            if (hashSet.add(asset.id)) {
                // The title is the path, else the name, else a decoded fallback.
                String firstNonBlank = firstNonBlank(asset.path, asset.name, appendDecoded(new byte[]{}, new byte[]{}));
                String str = asset.path;
                // If the path became the title, it is cleared so it is not repeated as the
                // subtitle.
                if (str != null && str.equals(firstNonBlank)) {
                    str = null;
                }
                // An empty default makes isEmpty the test for having no mimeType and no separate
                // path.
                String firstNonBlank2 = firstNonBlank(asset.mimeType, str, "");
                if (firstNonBlank2.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    String str2 = asset.hash;
                    Map<String, Long> map = asset.counts;
                    Long l = null;
                    if (map != null) {
                        Long l2 = map.get(appendDecoded(new byte[]{}, new byte[]{}));
                        if (l2 == null) {
                            // The second count key is tried only when the first key has no value.
                            l2 = map.get(appendDecoded(new byte[]{}, new byte[]{}));
                        }
                        l = l2;
                    }
                    String normalizeQuery = normalizeQuery(str2);
                    List list2 = asset.tags;
                    List emptyList = Collections.emptyList();
                    // ListUtils.orDefault is given an empty list as the default, and tagCount is
                    // the size of the list it returns.
                    int size = ListUtils.orDefault(list2, emptyList).size();
                    if (l != null) {
                        sb.append(appendDecoded(new byte[]{}, new byte[]{})).append(l).append(appendDecoded(new byte[]{}, new byte[]{}));
                    }
                    if (normalizeQuery != null) {
                        // Separators are added only between parts that are present. For example, a
                        // count of 5 and 2 tags with no hash give the count part, a separator,
                        // then the tag part.
                        if (sb.length() > 0) {
                            sb.append(appendDecoded(new byte[]{}, new byte[]{}));
                        }
                        sb.append(normalizeQuery);
                    }
                    if (size > 0) {
                        if (sb.length() > 0) {
                            sb.append(appendDecoded(new byte[]{}, new byte[]{}));
                        }
                        sb.append(appendDecoded(new byte[]{}, new byte[]{})).append(size).append(appendDecoded(new byte[]{}, new byte[]{}));
                    }
                    // If there is no count, no valid hash and no tags, the subtitle is a decoded
                    // fallback.
                    firstNonBlank2 = sb.length() == 0 ? appendDecoded(new byte[]{}, new byte[]{}) : sb.toString();
                }
                // size is unboxed into a new Long, or stays null. The item also gets its id-based
                // keys, the normalized hash, the inverted z flag, a fixed true and the asset's
                // tags, counts and links.
                arrayList.add(new PlanPickerView.PlanItem(appendDecoded(new byte[]{}, new byte[]{}) + asset.id, firstNonBlank, firstNonBlank2, normalizeQuery(asset.hash), asset.size == null ? null : Long.valueOf(asset.size.longValue()), z ? appendDecoded(new byte[]{}, new byte[]{}) : appendDecoded(new byte[]{}, new byte[]{}), appendDecoded(new byte[]{}, new byte[]{}) + asset.id, StringDecoder.appendDecoded2(new byte[]{}, new byte[]{}, new StringBuilder(), firstNonBlank), !z, true, asset.tags, asset.counts, asset.links));
            }
        }
        return new PlanPickerView(context, arrayList, listener);
    }

    /**
     * Shows every target in full form inside a height-capped, scrolling dialog. Each target after
     * the first is preceded by a 1dp divider with a 12dp top margin, and the title includes the
     * target count.
     */
    public static void showItemsDialog(Context context, final List<ConfigParser.Target2> list) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(UiFactory.dpToPx(context, 24), UiFactory.dpToPx(context, 4), UiFactory.dpToPx(context, 24), UiFactory.dpToPx(context, 12));
        for (int i2 = 0; i2 < list.size(); i2++) {
            if (i2 > 0) {
                View view = new View(context);
                view.setBackgroundColor(UiFactory.colorSlate200);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiFactory.dpToPx(context, 1));
                layoutParams.topMargin = UiFactory.dpToPx(context, 12);
                linearLayout.addView(view, layoutParams);
            }
            linearLayout.addView(buildItemView(context, list.get(i2), false), createItemParams(context, 12));
        }
        // The height cap is the smaller of 360dp and 55% of the screen height. On a 2000px screen
        // at density 3, that is min(1080, 1100) = 1080px.
        final int min = Math.min(UiFactory.dpToPx(context, 360), Math.round(context.getResources().getDisplayMetrics().heightPixels * 0.55f));
        ScrollView scrollView = new ScrollView(context) {
            @Override
            public final void onMeasure(int i3, int i4) {
                // Mode 0 is UNSPECIFIED, where the parent sets no limit and the cap alone is used;
                // otherwise the parent's size is also respected. Integer.MIN_VALUE is AT_MOST, so
                // short content keeps its own height while long content scrolls within the cap.
                int mode = View.MeasureSpec.getMode(i4);
                int i5 = min;
                super.onMeasure(i3, View.MeasureSpec.makeMeasureSpec(mode != 0 ? Math.min(i5, View.MeasureSpec.getSize(i4)) : i5, Integer.MIN_VALUE));
            }
        };
        scrollView.setTag(appendDecoded(new byte[]{}, new byte[]{}));
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // A null listener on the positive button means tapping it only dismisses the dialog.
        UiFactory.showStyledDialog(new AlertDialog.Builder(context).setTitle(appendDecoded(new byte[]{}, new byte[]{}) + list.size() + appendDecoded(new byte[]{}, new byte[]{})).setView(scrollView).setPositiveButton(appendDecoded(new byte[]{}, new byte[]{}), null), false, false);
    }

    /**
     * Returns full-width, wrap-height parameters with the given dp value as the top margin.
     */
    public static LinearLayout.LayoutParams createItemParams(Context context, int dp) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiFactory.dpToPx(context, dp);
        return layoutParams;
    }

    /**
     * Returns null for null, blank or non-matching input. Otherwise it trims the value and removes
     * one delimiter from each end if both are present.
     */
    public static String normalizeQuery(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        String trim = str.trim();
        if (trim.length() >= 2 && trim.startsWith(appendDecoded(new byte[]{}, new byte[]{})) && trim.endsWith(appendDecoded(new byte[]{}, new byte[]{}))) {
            trim = AppBootstrap.trimEnds(trim, 1, 1);
        }
        // One decoded value is mapped straight to a decoded constant and skips the pattern check.
        if (appendDecoded(new byte[]{}, new byte[]{}).equals(trim)) {
            return appendDecoded(new byte[]{}, new byte[]{});
        }
        if (!trim.matches(appendDecoded(new byte[]{}, new byte[]{}))) {
            return null;
        }
        // A value that matches is rebuilt as a decoded prefix followed by the value without its
        // first and last characters.
        return StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder().append(appendDecoded(new byte[]{}, new byte[]{})).append(trim.substring(1, trim.length() - 1)));
    }
}
