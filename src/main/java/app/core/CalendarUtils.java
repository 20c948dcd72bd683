package app.core;

import java.util.Calendar;
import java.util.TimeZone;

/** UTC calendars for the date-picker copies (Material datepicker UtcDates). */
public final class CalendarUtils {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** A copy of {@code source} in UTC, or an empty UTC calendar when it is null. */
    public static Calendar getCalendar(Calendar source) {
        Calendar calendar = Calendar.getInstance(UTC);
        if (source == null) {
            calendar.clear();
        } else {
            calendar.setTimeInMillis(source.getTimeInMillis());
        }
        return calendar;
    }
}
