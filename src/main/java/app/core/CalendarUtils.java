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

    /** Today at midnight, UTC. */
    public static Calendar getTodayCalendar() {
        Calendar today = Calendar.getInstance();
        Calendar utc = getCalendar(null);
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return utc;
    }

    public static Calendar copy(long timeInMillis) {
        Calendar calendar = getCalendar(null);
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }
}
