package app.core;

/** What InfoCardBuilder's date-range info card shows: the range edge, the display mode and four text rows. */
public final class DayDetails {
    public RangeEdge edge;
    public DisplayMode displayMode;
    public String title;
    public String subtitle;
    public String detail;
    public String note;
}
