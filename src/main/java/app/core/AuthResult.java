package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/** Single-flight delivery of a sign-in result: the waiters registered under a key (CallbackFlusher hands them one state). */
public final class AuthResult {
    public static final Object lock = new Object();
    public static final HashMap<String, ArrayList<Consumer2<AuthResultState>>> pending = new HashMap<>();

    /** The result handed to the waiters. */
    public static final class AuthResultState {
    }
}
