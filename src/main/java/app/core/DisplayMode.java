package app.core;

/** How a date is being picked (InfoCardBuilder): typed in, or chosen from the calendar otherwise. */
public enum DisplayMode {
    INPUT
}
