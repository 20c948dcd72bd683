package app.core;

/** Checks on strings read from server JSON. */
public final class StringChecks {
    private StringChecks() {
    }

    /** A value is usable when it is present and not blank. */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
