package app.core;

public final class StringUtils {
    private StringUtils() {
    }

    public static String appendInt(int value, String prefix) {
        return AppBootstrap.appendInt(value, prefix);
    }

    /** The builder's text with {@code a} and {@code b} appended (Kotlin string templates compile to this). */
    public static String concat(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /** The text without its first {@code firstCut} and last {@code lastCut} characters. */
    public static String trimEnds(String str, int lastCut, int firstCut) {
        return AppBootstrap.trimEnds(str, lastCut, firstCut);
    }
}
