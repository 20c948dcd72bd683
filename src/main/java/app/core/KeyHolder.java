package app.core;

import java.security.GeneralSecurityException;

/** Holds the key that signs requests carrying a backend signing token. */
public final class KeyHolder {

    public interface Key {
        /** Returns the base64 signature of the text. */
        String sign(String text) throws GeneralSecurityException;
    }

    public final Key key;

    public KeyHolder(Key key) {
        this.key = key;
    }
}
