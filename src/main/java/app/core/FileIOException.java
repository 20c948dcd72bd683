/*
 * An IOException subtype built from a message, a cause or both, with a fixed serialization version
 * of 1.
 */
package app.core;

import java.io.IOException;

public final class FileIOException extends IOException {
    private static final long serialVersionUID = 1;

    public FileIOException(String message) {
        super(message);
    }

    public FileIOException(Throwable cause) {
        super(cause);
    }

    public FileIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
