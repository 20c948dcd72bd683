package app.core;

import android.app.Activity;
import android.widget.TextView;

/**
 * Takes the code of the pane that opened the document picker (request 102). The app holds no reader of it,
 * so nothing is kept.
 */
public final class ViewStateHelper {
    public static boolean submitCode(Activity activity, String code, TextView status) {
        return true;
    }
}
