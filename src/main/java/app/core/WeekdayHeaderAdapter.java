/*
 * Supplies one column-header cell per weekday, starting from a chosen first day and wrapping past
 * the last day back to the first. getItem and getView share the same wrap arithmetic. getView
 * writes the day into the shared Calendar field and then reads both the short and the long day
 * name back from it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivel.android.R;

import java.util.Calendar;
import java.util.Locale;

public final class WeekdayHeaderAdapter extends BaseAdapter {
    /**
     * The calendar's largest DAY_OF_WEEK value, which is also the number of cells.
     */
    public final int daysInWeek;
    public final int firstDayOfWeek;
    public final Calendar calendar;

    public WeekdayHeaderAdapter() {
        calendar = CalendarUtils.getCalendar(null);
        daysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        // Without an argument, the first column follows the calendar's own first day of week.
        firstDayOfWeek = calendar.getFirstDayOfWeek();
    }

    /**
     * The wrap subtracts daysInWeek only once, so the given day is expected to be within
     * 1..daysInWeek.
     */
    public WeekdayHeaderAdapter(int firstDayOfWeek) {
        calendar = CalendarUtils.getCalendar(null);
        daysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public int getCount() {
        return daysInWeek;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the last cell give null.
        if (position >= daysInWeek) {
            return null;
        }
        // Example: with firstDayOfWeek 2 and daysInWeek 7, position 6 gives 8, which wraps to 1.
        int dayOfWeek = position + firstDayOfWeek;
        if (dayOfWeek > daysInWeek) {
            dayOfWeek -= daysInWeek;
        }
        return dayOfWeek;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @SuppressLint("WrongConstant")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and a new cell is inflated only when none is given.
        TextView textView = (TextView) convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            textView = (TextView) inflater.inflate(R.layout.mtrl_calendar_day_of_week, parent, false);
        }
        int dayOfWeek = position + firstDayOfWeek;
        if (dayOfWeek > daysInWeek) {
            dayOfWeek -= daysInWeek;
        }
        // This changes the shared calendar, so both display names below are read for this cell's
        // day.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        // The visible text is the narrow day name in the view's configured locale.
        textView.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.NARROW_FORMAT, textView.getResources().getConfiguration().locale));
        // The accessibility text puts the long day name, in the default locale, into a string
        // resource used as a format.
        textView.setContentDescription(String.format(parent.getContext().getString(R.string.mtrl_picker_day_of_week_column_header), calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
        return textView;
    }
}
