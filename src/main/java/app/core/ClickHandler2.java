package app.core;

import android.view.View;

/** Kind switch of the account screens' title bar and welcome page: 0 the (hidden) welcome text, 1 help,
 *  2 the agreement link, 3 the (hidden) status link. */
public final class ClickHandler2 implements View.OnClickListener {
    public final AuthController.Callback listener;
    public final int kind;

    public ClickHandler2(AuthController.Callback listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        listener.onAction(kind == 0 ? AuthController.ACTION_WELCOME : AuthController.ACTION_INFO, null);
    }
}
