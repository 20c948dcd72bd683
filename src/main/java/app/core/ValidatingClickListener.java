package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A code row's send button (kind 0 register page, 1 welcome page, 2 sign-in page): the phone must be valid before
 * the code request goes out; a refusal shows under the form.
 */
public final class ValidatingClickListener implements View.OnClickListener {
    public final EditText phoneInput;
    public final TextView errorView;
    public final AuthController.Callback listener;
    public final int kind;

    public ValidatingClickListener(EditText phoneInput, TextView errorView, AuthController.Callback listener, int kind) {
        this.phoneInput = phoneInput;
        this.errorView = errorView;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        String phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty() || !LayoutFactory.isValidPhone(phone)) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel0);
            return;
        }
        LayoutFactory.clearError(errorView);
        listener.onItemSelectedWithExtra(AuthController.WIRE_NAME, phone);
        listener.onAction(AuthController.ACTION_SEND_CODE, errorView);
    }
}
