/*
 * Handles a click by moving the c2 forward by one page. It reads the l0() index from D's
 * LinearLayoutManager and adds one. It bounds-checks that index against the adapter's item count.
 * It then builds a Month that many months after the start month held by the g6 selector and passes
 * it to c2.e.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Calendar;

/**
 * 点击后翻到下一页月份，已在最后一页时不做任何事。
 */
public final class NextMonthListener implements View.OnClickListener {
    public final com.google.android.material.datepicker.c2 calendar;
    public final com.google.android.material.datepicker.g6 selector;

    public NextMonthListener(com.google.android.material.datepicker.c2 calendarValue, com.google.android.material.datepicker.g6 selectorValue) {
        this.calendar = calendarValue;
        this.selector = selectorValue;
    }

    @Override
    public final void onClick(View clickedView) {
        com.google.android.material.datepicker.c2 calendarValue = this.calendar;
        int nextPageIndex = ((LinearLayoutManager) calendarValue.D.getLayoutManager()).l0() + 1;
        // For example, if l0() returns 3 and the adapter has 5 items, index 4 passes the check.
        // With 4 items the click is ignored.
        if (nextPageIndex < calendarValue.D.getAdapter().getItemCount()) {
            Calendar calendarCopy = CalendarUtils.copy(this.selector.d3_3.calendar.timeInMillis);
            // Calendar field 2 is MONTH, so the index is added as a month offset from the
            // selector's start, not from the current page.
            calendarCopy.add(2, nextPageIndex);
            calendarValue.e(new Month(calendarCopy));
        }
    }
}
