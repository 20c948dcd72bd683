package app.core;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The welcome page's submit: in login mode (modeFlag false) account and password, in register mode phone and SMS
 * code, and the agreement checked; a refusal shows under the form, otherwise the fields go to the sign-in or
 * registration.
 */
public final class FormSubmitListener implements View.OnClickListener {
    public final EditText accountInput;
    public final TextView errorView;
    public final EditText passwordInput;
    public final AuthController.Callback listener;
    public final boolean[] modeFlag;
    public final EditText codeInput;
    public final CheckBox agreement;

    public FormSubmitListener(EditText accountInput, TextView errorView, EditText passwordInput, AuthController.Callback listener,
                              boolean[] modeFlag, EditText codeInput, CheckBox agreement) {
        this.accountInput = accountInput;
        this.errorView = errorView;
        this.passwordInput = passwordInput;
        this.listener = listener;
        this.modeFlag = modeFlag;
        this.codeInput = codeInput;
        this.agreement = agreement;
    }

    @Override
    public final void onClick(View view) {
        String account = accountInput.getText().toString().trim();
        if (modeFlag[0]) {
            String code = codeInput.getText().toString().trim();
            if (account.isEmpty() || !LayoutFactory.isValidPhone(account)) {
                LayoutFactory.showText(errorView, LayoutFactory.textLabel0);
            } else if (code.isEmpty()) {
                LayoutFactory.showText(errorView, LayoutFactory.textLabel1);
            } else {
                submit(AuthController.ACTION_SUBMIT_REGISTER, account, code);
            }
            return;
        }
        String password = passwordInput.getText().toString();
        AccountManager.AccountResult result = AccountManager.resolveResult(0, account, password);
        AccountManager.showResult(errorView, result);
        if (result == AccountManager.AccountResult.SUCCESS) {
            submit(AuthController.ACTION_SUBMIT_LOGIN, account, password);
        }
    }

    public final void submit(int action, String account, String secret) {
        if (!agreement.isChecked()) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel6);
            return;
        }
        LayoutFactory.clearError(errorView);
        listener.onItemSelectedWithExtra(AuthController.WIRE_NAME, account);
        listener.onItemSelectedWithExtra(action == AuthController.ACTION_SUBMIT_REGISTER ? AuthController.WIRE_CODE
                : AuthController.WIRE_PASSWORD, secret);
        listener.onAction(action, errorView);
    }
}
