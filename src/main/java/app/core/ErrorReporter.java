package app.core;

/** Receives the failures a device report records instead of throwing. */
public interface ErrorReporter {
    void report(String operation, Throwable throwable);
}
