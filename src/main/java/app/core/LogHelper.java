/*
 * Formats a log line from decoded strings, the level and tag names, and an optional code, and
 * always writes it at ERROR priority.
 */
package app.core;

import android.util.Log;

public final class LogHelper {

    public static void logMessage(LogTypes.LogLevel level, LogTypes.LogTag tag, int code) {
        String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
        String prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        String levelName = level.name();
        String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
        String tagName = tag.name();
        String codeStr;
        // A zero code adds no suffix, so code 0 leaves just prefix, level, pattern and tag.
        if (code == 0) {
            codeStr = "";
        } else {
            StringBuilder sb = new StringBuilder();
            codeStr = StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, sb, code);
        }

        String finalMessage = prefix + levelName + pattern + tagName + codeStr;
        // The priority is fixed at ERROR whatever level is passed; level only shows up as text.
        Log.println(Log.ERROR, logTag, finalMessage);
    }
}
