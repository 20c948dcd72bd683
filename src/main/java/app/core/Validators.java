package app.core;

/**
 * Checks of the account lease reply (ApiRequester); the token checks are TokenVerifier's.
 */
public final class Validators {

    /** A refused or malformed reply; code is the backend's code, or -1. */
    public static final class ValidationException extends IllegalArgumentException {
        public final int code;

        public ValidationException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The renewed lease: its licence text. */
    public static final class LeaseResult {
        public final String message;

        public LeaseResult(String message) {
            this.message = message;
        }
    }

    private Validators() {
    }

    public static ValidationException invalid(String message) {
        return new ValidationException(-1, message);
    }

    /** Refuses text longer than maxLength or holding control characters. */
    public static void checkText(String text, int maxLength, String message) {
        if (text.length() > maxLength || text.chars().anyMatch(Character::isISOControl)) {
            throw invalid(message);
        }
    }

    public static String requireString(Object value) {
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            throw invalid("licence");
        }
        checkText((String) value, 65536, "licence");
        return (String) value;
    }

    /** A three-part signed token. */
    public static String requireTriple(Object value) {
        return TokenVerifier.verifyToken(value);
    }

    public static long requirePositiveLong(String name, Object value) {
        return TokenVerifier.requireLong(name, value);
    }

    public static long requireTimestamp(String name, Object value) {
        return TokenVerifier.requireTimestamp(name, value);
    }
}
