package app.core;

/** Which end of a date range a day is (InfoCardBuilder). */
public enum RangeEdge {
    START,
    END
}
