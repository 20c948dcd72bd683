package app.core;

/** Takes one value (the waiters of a shared result, see AuthResult). */
public interface Consumer2<T> {
    void accept(T value);
}
