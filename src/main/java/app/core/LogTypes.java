package app.core;

/** The level and tag types of LogHelper's log lines; the app names none of their constants. */
public final class LogTypes {
    public enum LogLevel {
    }

    public enum LogTag {
    }
}
