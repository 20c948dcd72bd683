/*
 * A java.util.logging Handler whose publish only requires a non-null record, logger name and
 * message through Checks and writes nothing anywhere. close and flush hold no resources and do
 * nothing, and one shared instance sits in a static field.
 */
package app.core;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class LogBridgeHandler extends Handler {

    @Override
    public final void publish(LogRecord rec) {
        Checks.checkNotNull("record", rec);
        CopyOnWriteArraySet<Logger> loggers = LoggerRegistry.loggers;
        Checks.checkNotNullValue("record.loggerName", rec.getLoggerName());
        if (rec.getLevel().intValue() <= Level.INFO.intValue()) {
            rec.getLevel().intValue();
            Level.INFO.intValue();
        }
        Checks.checkNotNullValue("record.message", rec.getMessage());
        rec.getThrown();
    }

    public static final LogBridgeHandler instance = new LogBridgeHandler();

    @Override
    public final void close() {
    }

    @Override
    public final void flush() {
    }
}
