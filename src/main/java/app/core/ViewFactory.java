/*
 * Builds the Android views for a list of sync entries and for a progress dialog, as static helpers
 * that return unattached layouts for callers to place. createItemView is the largest path: it
 * starts from a bordered card, adds a header row, text lines and, for some entries, an action
 * button wired to a click listener. Margins, padding and radii are written in dp and converted
 * with UiFactory.dpToPx, so sizes scale with screen density. Text goes through createTextView and
 * backgrounds through createRoundedBackground, so type and shape stay uniform across cards and
 * dialogs.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public final class ViewFactory {

    /**
     * Appends the view at full parent width and wrapped height, with only a top margin; a
     * topMarginDp of 0 places it directly under the previous child.
     */
    public static void addWithMargin(LinearLayout parent, View view, int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = UiFactory.dpToPx(parent.getContext(), topMarginDp);
        parent.addView(view, params);
    }

    /**
     * Gives dialog content 20dp on each side, 4dp above and 12dp below.
     */
    public static LinearLayout createPaddedLayout(Activity activity) {
        LinearLayout layout = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        layout.setPadding(
                UiFactory.dpToPx(activity, 20),
                UiFactory.dpToPx(activity, 4),
                UiFactory.dpToPx(activity, 20),
                UiFactory.dpToPx(activity, 12)
        );
        return layout;
    }

    /**
     * Builds a card with a small muted label above the count, which is shown in large bold text.
     */
    public static LinearLayout createCountRow(Activity activity, String label, int count) {
        LinearLayout cardLayout = createCardLayout(activity, UiFactory.colorSlate50);
        addWithMargin(cardLayout, createTextView(activity, label, 12, UiFactory.colorTextMuted, false), 0);
        addWithMargin(cardLayout, createTextView(activity, String.valueOf(count), 24, UiFactory.colorTextPrimary, true), 4);
        return cardLayout;
    }

    public static LinearLayout createIconRow(Activity activity, String title, String subtitle, String iconName) {
        LinearLayout cardLayout = createCardLayout(activity, UiFactory.colorSlate50);
        View iconView = new UiFactory.IconView(activity, iconName, UiFactory.colorBlue50, UiFactory.colorPrimary, 20.0f);
        // The icon is hidden from accessibility services, so screen readers announce only the
        // title and subtitle text.
        iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Unlike the text rows, the icon keeps a fixed 40dp by 40dp size instead of stretching to
        // the card's width.
        cardLayout.addView(iconView, new LinearLayout.LayoutParams(UiFactory.dpToPx(activity, 40), UiFactory.dpToPx(activity, 40)));
        addWithMargin(cardLayout, createTextView(activity, title, 16, UiFactory.colorTextPrimary, true), 12);
        addWithMargin(cardLayout, createTextView(activity, subtitle, 14, UiFactory.colorTextSecondary, false), 6);
        return cardLayout;
    }

    /**
     * Cards use 14dp padding on all sides and a 16dp corner radius with a 1dp slate border drawn
     * by createRoundedBackground.
     */
    public static LinearLayout createCardLayout(Activity activity, int backgroundColor) {
        LinearLayout layout = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        layout.setPadding(
                UiFactory.dpToPx(activity, 14),
                UiFactory.dpToPx(activity, 14),
                UiFactory.dpToPx(activity, 14),
                UiFactory.dpToPx(activity, 14)
        );
        layout.setBackground(createRoundedBackground(activity, backgroundColor, 16, UiFactory.colorSlate200));
        return layout;
    }

    /**
     * Builds one entry's card from the entry's fields; prefixSet decides the first detail line,
     * and dialogConsumer is passed to the action button's listener.
     */
    public static LinearLayout createItemView(Activity activity, TreeSet<String> prefixSet, SyncManager.SyncEntry entry, ConfirmDialogConsumer dialogConsumer) {
        LinearLayout cardLayout = createCardLayout(activity, Color.WHITE);
        // The card's tag joins a decoded prefix with entry.id.
        cardLayout.setTag(StringDecoder.decode(new byte[]{},new byte[]{}) + entry.id);

        // Active or pending entries get an action button; pending-only entries get their own labels
        boolean isReady = entry.active || entry.pending;
        // Worked cases: active=false, pending=true gives ready and current; active=true gives
        // ready but not current; both false gives neither, so the status is muted and no button is
        // added.
        boolean isCurrent = !entry.active && entry.pending;

        // A new LinearLayout is horizontal by default, so the title and status badge sit side by
        // side.
        LinearLayout headerRow = new LinearLayout(activity);
        headerRow.setGravity(Gravity.TOP);

        TextView titleView = createTextView(activity, entry.app, 16, UiFactory.colorTextPrimary, true);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the title fill the space the status badge leaves, and a
        // long title is cut to one line with a trailing ellipsis.
        headerRow.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // The status label is picked in order: the current case first, then ready, then the rest;
        // only ready entries use the primary color.
        TextView statusView = createTextView(activity, isCurrent ? StringDecoder.decode(new byte[]{},new byte[]{}) : isReady ? StringDecoder.decode(new byte[]{},new byte[]{}) : StringDecoder.decode(new byte[]{},new byte[]{}), 11, isReady ? UiFactory.colorPrimary : UiFactory.colorTextMuted, true);
        statusView.setPadding(UiFactory.dpToPx(activity, 8), UiFactory.dpToPx(activity, 4), UiFactory.dpToPx(activity, 8), UiFactory.dpToPx(activity, 4));
        // A stroke color of 0 makes the badge a rounded fill with no border.
        statusView.setBackground(createRoundedBackground(activity, isReady ? UiFactory.colorBlue50 : UiFactory.colorSlate100, 8, 0));

        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusParams.setMarginStart(UiFactory.dpToPx(activity, 8));
        headerRow.addView(statusView, statusParams);

        addWithMargin(cardLayout, headerRow, 0);
        addWithMargin(cardLayout, createTextView(activity, StringDecoder.decode(new byte[]{},new byte[]{}) + entry.id, 12, UiFactory.colorTextMuted, false), 6);

        TextView digestView = createTextView(activity, entry.idempotencyKey, 12, UiFactory.colorTextMuted, false);
        // The key text can be selected, so the user can copy it.
        digestView.setTextIsSelectable(true);
        addWithMargin(cardLayout, digestView, 4);
        // The line's suffix depends on whether prefixSet holds this entry's idempotencyKey
        // exactly; the lookup uses the TreeSet's ordering.
        addWithMargin(cardLayout, createTextView(activity, StringDecoder.decode(new byte[]{},new byte[]{}).concat(prefixSet.contains(entry.idempotencyKey) ? StringDecoder.decode(new byte[]{},new byte[]{}) : StringDecoder.decode(new byte[]{},new byte[]{})), 13, UiFactory.colorTextSecondary, false), 12);
        // The state line shows mapKeyToLabel's label, or the raw stateKey when no label matches.
        addWithMargin(cardLayout, createTextView(activity, StringDecoder.decode(new byte[]{},new byte[]{}).concat(mapKeyToLabel(entry.stateKey)), 13, UiFactory.colorTextSecondary, false), 4);
        addWithMargin(cardLayout, createTextView(activity, entry.message, 13, UiFactory.colorTextMuted, false), 10);
        // expiresAt is optional; when set it is read as epoch milliseconds and formatted in the
        // device's default locale.
        if (entry.expiresAt != null) {
            String expiresText = StringDecoder.decode(new byte[]{},new byte[]{}) + new SimpleDateFormat(StringDecoder.decode(new byte[]{},new byte[]{}), Locale.getDefault()).format(new Date(entry.expiresAt));
            addWithMargin(cardLayout, createTextView(activity, expiresText, 12, UiFactory.colorTextMuted, false), 8);
        }

        if (isReady) {
            // The current case wins over entry.current; both of those also get the danger text
            // color below.
            String actionText = isCurrent ? StringDecoder.decode(new byte[]{},new byte[]{}) : entry.current ? StringDecoder.decode(new byte[]{},new byte[]{}) : StringDecoder.decode(new byte[]{},new byte[]{});
            Button actionButton = UiFactory.createButton(activity, actionText, false, null, null);
            if (isCurrent || entry.current) {
                actionButton.setTextColor(UiFactory.colorDanger);
            }
            // The button's tag joins a decoded prefix with entry.id.
            actionButton.setTag(StringDecoder.decode(new byte[]{},new byte[]{}) + entry.id);
            actionButton.setMinHeight(UiFactory.dpToPx(activity, 48));
            // setMinHeight is TextView's text-area minimum and setMinimumHeight is View's own
            // minimum; setting both keeps the button at least 48dp tall.
            actionButton.setMinimumHeight(UiFactory.dpToPx(activity, 48));
            actionButton.setPadding(UiFactory.dpToPx(activity, 12), UiFactory.dpToPx(activity, 10), UiFactory.dpToPx(activity, 12), UiFactory.dpToPx(activity, 10));
            actionButton.setBackground(createRoundedBackground(activity, UiFactory.colorBlue50, 12, UiFactory.colorSlate200));
            // The accessibility description starts with the button text, then adds the app name
            // and the entry id, so buttons on different cards read differently.
            StringBuilder description = new StringBuilder();
            description.append(actionText);
            StringDecoder.appendDecoded(new byte[]{},new byte[]{}, description, entry.app);
            actionButton.setContentDescription(description.append(StringDecoder.decode(new byte[]{},new byte[]{})).append(entry.id).toString());
            actionButton.setOnClickListener(new ActionClickListener(dialogConsumer, 5, entry));
            addWithMargin(cardLayout, actionButton, 14);
        }
        return cardLayout;
    }

    /**
     * Returns a rounded drawable in the fill color; a 1dp border is drawn only when strokeColor is
     * nonzero, so 0, which equals fully transparent, means no border.
     */
    public static GradientDrawable createRoundedBackground(Activity activity, int fillColor, int radiusDp, int strokeColor) {
        GradientDrawable drawable = AppUtils3.createColorDrawable(fillColor);
        drawable.setCornerRadius(UiFactory.dpToPx(activity, radiusDp));
        if (strokeColor != 0) {
            drawable.setStroke(UiFactory.dpToPx(activity, 1), strokeColor);
        }
        return drawable;
    }

    public static MaxHeightScrollView wrapInScrollView(Activity activity, LinearLayout content) {
        MaxHeightScrollView scrollView = new MaxHeightScrollView(activity);
        // With clipping off, child content can draw into the scroll view's padding area.
        scrollView.setClipToPadding(false);
        scrollView.addView(content);
        return scrollView;
    }

    /**
     * Builds a dialog with a spinner, a title and a message; isImport picks which pair of texts is
     * shown.
     */
    public static AlertDialog createProgressDialog(Activity activity, boolean isImport) {
        LinearLayout content = createPaddedLayout(activity);
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        // A ProgressBar created without a style is the indeterminate spinner, tinted here with the
        // primary color.
        ProgressBar spinner = new ProgressBar(activity);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(UiFactory.colorPrimary));
        headerLayout.addView(spinner, new LinearLayout.LayoutParams(UiFactory.dpToPx(activity, 28), UiFactory.dpToPx(activity, 28)));
        
        TextView titleText = createTextView(activity, isImport ? StringDecoder.decode(new byte[]{},new byte[]{}) : StringDecoder.decode(new byte[]{},new byte[]{}), 16, UiFactory.colorTextPrimary, true);
        // Zero width with weight 1 gives the title the row width left after the 28dp spinner and
        // its 14dp start margin.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        titleParams.setMarginStart(UiFactory.dpToPx(activity, 14));
        headerLayout.addView(titleText, titleParams);
        
        addWithMargin(content, headerLayout, 4);
        addWithMargin(content, createTextView(activity, isImport ? StringDecoder.decode(new byte[]{},new byte[]{}) : StringDecoder.decode(new byte[]{},new byte[]{}), 14, UiFactory.colorTextSecondary, false), 16);
        
        // The positive button has a null listener, so pressing it only closes the dialog.
        return UiFactory.showStyledDialog(new AlertDialog.Builder(activity)
                .setTitle(StringDecoder.decode(new byte[]{},new byte[]{}))
                .setView(wrapInScrollView(activity, content))
                .setPositiveButton(StringDecoder.decode(new byte[]{},new byte[]{}), null), false, false);
    }

    /**
     * Maps a state key to its display label: null or empty gets a fixed label, and a key with no
     * match is returned unchanged.
     */
    public static String mapKeyToLabel(String key) {
        if (key == null || key.isEmpty()) return StringDecoder.decode(new byte[]{},new byte[]{});
        int index = 5;
        // The first switch uses the key's hash to find a candidate case, then checks equals to
        // confirm it, since different strings can share a hash; a hash match that fails equals
        // yields -1.
        switch (key.hashCode()) {
            case -2026200673:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 0 : -1;
                break;
            case -1796691852:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 7 : -1;
                break;
            case -1691918663:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 4 : -1;
                break;
            case -1604609478:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 6 : -1;
                break;
            case -1166336595:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 1 : -1;
                break;
            case -1034625254:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 10 : -1;
                break;
            case -835019552:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 8 : -1;
                break;
            case 65307009:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 2 : -1;
                break;
            case 280021722:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 9 : -1;
                break;
            case 464217629:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 3 : -1;
                break;
            case 2099433536:
                index = key.equals(StringDecoder.decode(new byte[]{},new byte[]{})) ? 5 : -1;
                break;
            default:
                index = -1;
                break;
        }
        // Each index from 0 to 10 has its own label, and -1 falls through to returning the key as
        // given.
        switch (index) {
            case 0: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 1: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 2: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 3: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 4: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 5: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 6: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 7: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 8: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 9: return StringDecoder.decode(new byte[]{},new byte[]{});
            case 10: return StringDecoder.decode(new byte[]{},new byte[]{});
            default: return key;
        }
    }

    /**
     * Wraps UiFactory.createLabel and adds 3dp of extra line spacing with the multiplier left at
     * 1.0, so wrapped lines get the same added gap on every density.
     */
    public static TextView createTextView(Activity activity, String text, int textSizeSp, int textColor, boolean isBold) {
        TextView textView = UiFactory.createLabel(activity, text, textSizeSp, textColor, isBold);
        textView.setLineSpacing(UiFactory.dpToPx(activity, 3), 1.0f);
        return textView;
    }
}
