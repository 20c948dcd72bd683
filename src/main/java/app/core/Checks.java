package app.core;

/** Null and equality checks called by the Kotlin-compiled library copies (kotlin.jvm.internal.Intrinsics, name first). */
public final class Checks {

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean checkEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) throw new NullPointerException(name + " must not be null");
    }

    public static void checkNamedNotNull(String name, Object value) {
        checkNotNull(name, value);
    }

    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void checkNotNullValue(String expression, Object value) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void notNull(String name, Object value) {
        checkNotNullParameter(name, value);
    }

    public static void notNullParameter(String name, Object value) {
        checkNotNullParameter(name, value);
    }

    public static void notNullValue(String expression, Object value) {
        checkNotNullValue(expression, value);
    }

    /** A lateinit property read before it was set. */
    public static void fail(String property) {
        throw new IllegalStateException("lateinit property " + property + " has not been initialized");
    }

    /** Drops the frames of {@code className} from the top of the trace. */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable, String className) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int first = 0;
        while (first < trace.length && trace[first].getClassName().equals(className)) first++;
        throwable.setStackTrace(java.util.Arrays.copyOfRange(trace, first, trace.length));
        return throwable;
    }
}
