package app.core;

/** A gate's refusal (AccountSession): the usage-time limit, a feature not allowed, or no usage time left. */
public final class ConsentException extends RuntimeException {

    public enum ErrorCode {
        LIMIT_EXCEEDED,
        NOT_ALLOWED,
        NO_SESSION
    }

    public final ErrorCode code;

    public ConsentException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }
}
