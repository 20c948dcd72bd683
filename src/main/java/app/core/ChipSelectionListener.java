/*
 * Keeps a form's selection in step with one toggle chip: each check or uncheck adds or removes the
 * item's name in the host's selectedIds, may repaint the chip's container, and then asks the host
 * to refresh. The refresh runs after the selection change, so whatever it reads already holds the
 * new state.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class ChipSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final FormScreen host;
    public final PackageDescriptor item;
    public final boolean styled;
    public final LinearLayout container;

    public ChipSelectionListener(FormScreen host, PackageDescriptor item,
                                 boolean styled, LinearLayout container) {
        this.host = host;
        this.item = item;
        this.styled = styled;
        this.container = container;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FormScreen host = this.host;
        if (isChecked) {
            host.selectedIds.add(item.name);
        } else {
            host.selectedIds.remove(item.name);
        }
        // Styled chips get a new rounded background on every toggle: checked uses a blue fill with
        // a primary-colour border, unchecked a white fill with a slate border, and both use 16dp
        // corners and a 1dp stroke.
        if (styled) {
            GradientDrawable bg;
            if (isChecked) {
                Activity act = host.activity;

                int strokeColor = UiFactory.colorPrimary;
                int strokeWidthPx = UiFactory.dpToPx(act, 1);
                int bgColor = UiFactory.colorBlue50;

                bg = AppUtils3.createColorDrawable(bgColor);
                bg.setCornerRadius(UiFactory.dpToPx(act, 16));
                // The border is drawn only when 1dp converts to a positive pixel width.
                if (strokeWidthPx > 0) bg.setStroke(strokeWidthPx, strokeColor);
            } else {
                Activity act = host.activity;

                int strokeColor = UiFactory.colorSlate200;
                int strokeWidthPx = UiFactory.dpToPx(act, 1);

                bg = AppUtils3.createColorDrawable(Color.WHITE);
                bg.setCornerRadius(UiFactory.dpToPx(act, 16));
                if (strokeWidthPx > 0) bg.setStroke(strokeWidthPx, strokeColor);
            }
            container.setBackground(bg);
        }
        host.refresh();
    }
}
