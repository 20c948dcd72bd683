package app.core;

/** The app's build text that SignatureSection's report starts with; nothing in the app sets it. */
public final class AppInfo {
    public static String value;
}
