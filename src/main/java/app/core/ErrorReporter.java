package app.core;

import java.util.function.Consumer;

/** Takes the failures of the device reports: the failing operation and its error. */
public interface ErrorReporter extends Consumer<Exception> {
    void report(String operation, Throwable error);

    @Override
    default void accept(Exception error) {
        report("task", error);
    }
}
