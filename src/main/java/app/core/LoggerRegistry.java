package app.core;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Logger;

/** Loggers the Android log bridge has been attached to (okhttp3.internal.platform.android.AndroidLog). */
public final class LoggerRegistry {

    public static final CopyOnWriteArraySet<Logger> loggers = new CopyOnWriteArraySet<>();
}
