package app.core;

import android.app.Activity;
import android.widget.TextView;

/**
 * Remembers which pane (by its code) opened the document picker, so that the picker's answer (request 102) can be
 * handed to it. The first commit holds no reader of it.
 */
public final class ViewStateHelper {
    public static String pendingCode;

    public static boolean submitCode(Activity activity, String code, TextView status) {
        pendingCode = code;
        return true;
    }
}
