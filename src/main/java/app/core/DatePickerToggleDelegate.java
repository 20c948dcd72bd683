/*
 * Accessibility delegate for a MaterialCalendar. It first lets originalDelegate fill the node
 * info, then sets a hint naming the selection the toggle switches to.
 */
package app.core;

import android.view.View;

import com.google.android.material.datepicker.MaterialCalendar;
import com.renvivel.android.R;

public final class DatePickerToggleDelegate extends DelegateBase {
    public final MaterialCalendar picker;

    public DatePickerToggleDelegate(MaterialCalendar localPicker) {
        super();
        picker = localPicker;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoHolder info) {
        originalDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
        MaterialCalendar calendar = picker;
        // The year-selection hint is used when calendar.H reports visibility 0, which is
        // View.VISIBLE.
        info.nodeInfo.setHintText(calendar.H.getVisibility() == 0 ? calendar.l1I().getResources().getString(R.string.mtrl_picker_toggle_to_year_selection) : calendar.l1I().getResources().getString(R.string.mtrl_picker_toggle_to_day_selection));
    }
}
