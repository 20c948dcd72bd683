package app.core;

import java.security.GeneralSecurityException;

/**
 * Failure of a signing-key or signed-record operation, with the kind of failure.
 */
public final class SigningException extends GeneralSecurityException {

    public enum ErrorKind {
        MALFORMED,
        MISMATCH,
        CRYPTO,
        UNREADABLE,
        MISSING_STREAM,
        INVALID_ARGUMENT,
        INVALID_INPUT,
        INVALID_STATE
    }

    public final ErrorKind kind;

    public SigningException(ErrorKind kind, String message) {
        super(message);
        this.kind = kind;
    }
}
