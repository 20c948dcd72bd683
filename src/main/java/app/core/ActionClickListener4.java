package app.core;

import android.view.View;

/**
 * Kind switch of the account screens' links: 1-3 forgot password (welcome, sign-in, login: sign in with an SMS
 * code), 4 register page's link to the login page, 5 a code row's send button, 6 the other sign-in (phone and SMS
 * code), 7 the success page's second button (the account panel).
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final AuthController.Callback listener;
    public final int kind;

    public ActionClickListener4(AuthController.Callback listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
                listener.onAction(AuthController.ACTION_LOGIN, null);
                return;
            case 5:
                listener.onAction(AuthController.ACTION_SEND_CODE, null);
                return;
            case 7:
                listener.onAction(AuthController.ACTION_ACCOUNT, null);
                return;
            default:
                listener.onAction(AuthController.ACTION_SIGN_IN, null);
        }
    }
}
