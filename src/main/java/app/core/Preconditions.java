package app.core;

/** Null checks called by the Kotlin-compiled library copies (kotlin.jvm.internal.Intrinsics, name first). */
public final class Preconditions {

    public static void checkNotNull(Object value) {
        Checks.checkNotNull(value);
    }

    public static void checkNotNull(String name, Object value) {
        Checks.checkNotNull(name, value);
    }

    public static void checkNotNullParameter(String name, Object value) {
        Checks.checkNotNullParameter(name, value);
    }

    public static void checkNotNullParam(String name, Object value) {
        Checks.checkNotNullParameter(name, value);
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        Checks.checkNotNullValue(expression, value);
    }
}
