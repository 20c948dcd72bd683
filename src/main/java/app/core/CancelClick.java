package app.core;

import android.view.View;

/**
 * Kind switch of the account screens' links: 1 the sign-in page's and 2 the login page's link to registration,
 * 3 the privacy link, 4 the success page's "enter" (on to the main page).
 */
public final class CancelClick implements View.OnClickListener {
    public final AuthController.Callback listener;
    public final int kind;

    public CancelClick(AuthController.Callback listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                listener.onAction(AuthController.ACTION_INFO, null);
                return;
            case 4:
                listener.onAction(AuthController.ACTION_ENTER, null);
                return;
            default:
                listener.onAction(AuthController.ACTION_REGISTER, null);
        }
    }
}
