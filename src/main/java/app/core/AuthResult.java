package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/** Single-flight delivery of a sign-in result: the waiters registered under a key (CallbackFlusher hands them one state). */
public final class AuthResult {
    public static final Object lock = new Object();
    public static final HashMap<String, ArrayList<Consumer<AuthResultState>>> pending = new HashMap<>();

    /** The result handed to the waiters. */
    public static final class AuthResultState {
    }
}
