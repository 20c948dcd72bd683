package app.core;

/** A value computed on request (kotlin Function0 in the Kotlin-compiled copies). */
public interface ValueSupplier<T> {
    T get();
}
