package app.core;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The sign-in page's submit: a valid phone, then the SMS code (sign-in by code) or else a valid password, and the
 * agreement ticked; a refusal shows under the form.
 */
public final class SignInSubmitListener implements View.OnClickListener {
    public final EditText phoneInput;
    public final TextView errorView;
    public final EditText codeInput;
    public final EditText passwordInput;
    public final CheckBox agreement;
    public final AuthController.Callback listener;

    public SignInSubmitListener(EditText phoneInput, TextView errorView, EditText codeInput, EditText passwordInput, CheckBox agreement,
                              AuthController.Callback listener) {
        this.phoneInput = phoneInput;
        this.errorView = errorView;
        this.codeInput = codeInput;
        this.passwordInput = passwordInput;
        this.agreement = agreement;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (phone.isEmpty() || !LayoutFactory.isValidPhone(phone)) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel0);
        } else if (code.isEmpty() && !LayoutFactory.isValidPassword(password)) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel1);
        } else if (!agreement.isChecked()) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel6);
        } else {
            LayoutFactory.clearError(errorView);
            listener.onItemSelectedWithExtra(AuthController.WIRE_NAME, phone);
            listener.onItemSelectedWithExtra(code.isEmpty() ? AuthController.WIRE_PASSWORD : AuthController.WIRE_CODE,
                    code.isEmpty() ? password : code);
            listener.onAction(code.isEmpty() ? AuthController.ACTION_SUBMIT_LOGIN : AuthController.ACTION_SUBMIT_SMS_LOGIN, errorView);
        }
    }
}
