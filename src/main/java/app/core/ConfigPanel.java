package app.core;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

/** The config panel ButtonClickHandler kind 1 applies its four inputs to; the app holds no panel. */
public interface ConfigPanel extends Controller {
    void applyValues(Activity activity, EditText first, EditText second, EditText third, EditText fourth,
                     TextView result, TextView extra1, TextView extra2, TextView extra3, boolean silent);
}
