/*
 * Unchecked exception that carries only a message and builds on the Android runtime exception.
 */
package app.core;

import android.util.AndroidRuntimeException;

public final class AppRuntimeException extends AndroidRuntimeException {

    public AppRuntimeException(String message) {
        super(message);
    }
}
