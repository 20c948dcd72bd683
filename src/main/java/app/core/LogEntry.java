/*
 * Holds the text fields of one log record and renders them as a single comma-separated line led by
 * a formatted time.
 */
package app.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogEntry {
    public String tag;
    public String level;
    public String thread;
    public String className;
    public String message;
    public String extraOne;
    public String extraTwo;

    @Override
    public String toString() {
        DateFormat dateFormat = new SimpleDateFormat("");
        // The time comes from the moment toString runs, not from when the fields were set.
        Calendar calendar = Calendar.getInstance();
        String temp = message;
        // Fields follow in fixed order. message, extraOne and extraTwo are cut to their first 20
        // characters when not blank and at least that long, so a 35-character message keeps 20 and
        // a 12-character one stays whole.
        StringBuffer stringBuffer = new StringBuffer(dateFormat.format(calendar.getTime()))
                .append("," + tag).append("," + level)
                .append("," + thread).append("," + className)
                .append("," + (!DeviceUtils.isBlank(temp) && temp.length() >= 20 ? temp.substring(0, 20) : temp));
        temp = extraOne;
        stringBuffer.append("," + (!DeviceUtils.isBlank(temp) && temp.length() >= 20 ? temp.substring(0, 20) : temp));
        temp = extraTwo;
        stringBuffer.append("," + (!DeviceUtils.isBlank(temp) && temp.length() >= 20 ? temp.substring(0, 20) : temp));
        return stringBuffer.toString();
    }
}
