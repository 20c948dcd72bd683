package app.core;

/** A static string that ComposeFunction reads before each engine call (the read makes the class initialise); nothing in the app sets it. */
public final class StringHolder {
    public static String value;
}
