package app.core;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The welcome page's login tab: account and password (with the forgot link) show, the code row hides, and the
 * shared mode flag says "login" to the submit button. ExpandClickListener is the register tab.
 */
public final class CollapseClickListener implements View.OnClickListener {
    public final boolean[] modeFlag;
    public final View inputGroup;
    public final View divider;
    public final View passwordRow;
    public final View forgotRow;
    public final View codeRow;
    public final EditText accountInput;
    public final TextView loginTab;
    public final TextView registerTab;

    public CollapseClickListener(boolean[] modeFlag, View inputGroup, View divider, View passwordRow, View forgotRow, View codeRow,
                                 EditText accountInput, TextView loginTab, TextView registerTab) {
        this.modeFlag = modeFlag;
        this.inputGroup = inputGroup;
        this.divider = divider;
        this.passwordRow = passwordRow;
        this.forgotRow = forgotRow;
        this.codeRow = codeRow;
        this.accountInput = accountInput;
        this.loginTab = loginTab;
        this.registerTab = registerTab;
    }

    @Override
    public final void onClick(View view) {
        showMode(false);
    }

    /** Shows the login (false) or register (true) form of the welcome page. */
    public final void showMode(boolean register) {
        modeFlag[0] = register;
        int loginOnly = register ? View.GONE : View.VISIBLE;
        divider.setVisibility(loginOnly);
        passwordRow.setVisibility(loginOnly);
        forgotRow.setVisibility(loginOnly);
        codeRow.setVisibility(register ? View.VISIBLE : View.GONE);
        accountInput.setInputType(register ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        TextView active = register ? registerTab : loginTab;
        TextView other = register ? loginTab : registerTab;
        active.setTextColor(LayoutFactory.colorTextPrimary);
        active.setBackground(LayoutFactory.createRoundedBackground(android.graphics.Color.WHITE, 999, android.graphics.Color.WHITE, 0));
        other.setTextColor(LayoutFactory.colorTextSecondary);
        other.setBackground(null);
        inputGroup.requestLayout();
    }
}
