package app.core;

/** Continuation helpers (kotlin.coroutines.intrinsics). */
public final class Continuations {

    public static <T> ResultCallback<T> intercepted(ResultCallback<T> continuation) {
        return continuation;
    }
}
