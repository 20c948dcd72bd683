package app.core;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** The decimal number the text holds, or null when it holds none. */
    public static Long parseLongOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
