package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** The login page's submit: name, e-mail and password must be valid; a refusal shows under the form. */
public final class LoginSubmitListener implements View.OnClickListener {
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final TextView errorView;
    public final AuthController.Callback listener;

    public LoginSubmitListener(EditText nameInput, EditText emailInput, EditText passwordInput, TextView errorView,
                                AuthController.Callback listener) {
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.errorView = errorView;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (!LayoutFactory.isValidName(name)) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel3);
        } else if (!LayoutFactory.isValidEmail(email)) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel4);
        } else if (!LayoutFactory.isValidPassword(password)) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel2);
        } else {
            LayoutFactory.clearError(errorView);
            listener.onItemSelectedWithExtra(AuthController.WIRE_NAME, name);
            listener.onItemSelectedWithExtra(AuthController.WIRE_EMAIL, email);
            listener.onItemSelectedWithExtra(AuthController.WIRE_PASSWORD, password);
            listener.onAction(AuthController.ACTION_SUBMIT_LOGIN, errorView);
        }
    }
}
