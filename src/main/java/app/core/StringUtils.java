package app.core;

public final class StringUtils {
    private StringUtils() {
    }

    public static String appendInt(int value, String prefix) {
        return prefix + value;
    }
}
