package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** The welcome page's register tab: phone and SMS code row (see CollapseClickListener, the login tab). */
public final class ExpandClickListener implements View.OnClickListener {
    public final CollapseClickListener tabs;

    public ExpandClickListener(boolean[] modeFlag, View inputGroup, View divider, View passwordRow, View forgotRow, View codeRow,
                               EditText accountInput, TextView loginTab, TextView registerTab) {
        tabs = new CollapseClickListener(modeFlag, inputGroup, divider, passwordRow, forgotRow, codeRow, accountInput, loginTab, registerTab);
    }

    @Override
    public final void onClick(View view) {
        tabs.showMode(true);
    }
}
