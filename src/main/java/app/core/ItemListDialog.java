/*
 * Shows a scrollable dialog listing a label group, with one row per item holding a muted label, a
 * selectable value and a copy button. Each row and each button is tagged with a decoded prefix
 * plus the item's key. Each button's click is handled by ActionClickListener3 in mode 3 for that
 * item.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public final class ItemListDialog {

    public static void showItems(Activity activity, RemoteParser.LabelList group) {
        // A null or empty group shows no dialog at all.
        if (group == null || group.items.isEmpty()) return;
        LinearLayout layout = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        // Outer padding is 24dp left and right and 8dp top and bottom, and the same 8dp also pads
        // each row vertically.
        int pad = UiFactory.dpToPx(activity, 24), gap = UiFactory.dpToPx(activity, 8);
        layout.setPadding(pad, gap, pad, gap);
        for (RemoteParser.Label item : group.items) {
            LinearLayout row = new LinearLayout(activity);
            row.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}) + item.key);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, gap, 0, gap);
            LinearLayout textColumn = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
            textColumn.addView(UiFactory.createLabel(activity, item.label,
                    13, UiFactory.colorTextMuted, false));
            android.widget.TextView value = UiFactory.createLabel(activity, item.value,
                    16, UiFactory.colorTextPrimary, false);
            value.setTextIsSelectable(true);
            textColumn.addView(value);
            // Width 0 with weight 1 lets the text column take all the width the copy button leaves
            // over.
            row.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            Button copy = UiFactory.createButton(activity,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), false, null, null);
            StringBuilder cd = new StringBuilder();
            // The content description combines decoded text with the item's label, so each copy
            // button reads differently.
            StringDecoder.appendDecodedLine(new byte[]{}, new byte[]{}, cd, item.label);
            copy.setContentDescription(cd.toString());
            copy.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}) + item.key);
            copy.setOnClickListener(new ActionClickListener3(activity, 3, item));
            LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, UiFactory.dpToPx(activity, 48));
            copyParams.setMarginStart(UiFactory.dpToPx(activity, 12));
            row.addView(copy, copyParams);
            layout.addView(row);
        }
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        scroll.addView(layout);
        // The positive button has a null listener, so pressing it only closes the dialog.
        UiFactory.showStyledDialog(new AlertDialog.Builder(activity)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setView(scroll)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null), false, false);
    }
}
