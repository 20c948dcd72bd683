package app.core;

/** The shared helper object AppUtils keeps in its static slot; nothing reads a member of it. */
public final class SharedHelper {
}
