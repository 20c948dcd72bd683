package app.core;

import android.widget.TextView;

/**
 * A form's account check: a login form's name and password (mode 0 a name, otherwise an e-mail address), and the
 * account reset, which signs the session (the access token Checker keeps for the backend) out.
 */
public final class AccountManager {

    public enum AccountResult {
        SUCCESS,
        INVALID_NAME,
        INVALID_PASSWORD
    }

    public final Checker session;
    public final int mode;

    public AccountManager(Checker session, int mode) {
        this.session = session;
        this.mode = mode;
    }

    public static AccountResult resolveResult(int mode, String name, String password) {
        if (mode == 0 ? !LayoutFactory.isValidName(name) : !LayoutFactory.isValidEmail(name)) {
            return AccountResult.INVALID_NAME;
        }
        return LayoutFactory.isValidPassword(password) ? AccountResult.SUCCESS : AccountResult.INVALID_PASSWORD;
    }

    /** An empty name and password reset the session (sign-out); otherwise the two are checked as a login. */
    public static AccountResult resolve(Checker session, String name, String password) {
        if (!name.isEmpty() || !password.isEmpty()) {
            return resolveResult(0, name, password);
        }
        session.store.edit().remove(session.tenantId).apply();
        session.reload();
        return AccountResult.SUCCESS;
    }

    public static void showResult(TextView messageView, AccountResult result) {
        if (result == AccountResult.SUCCESS) {
            LayoutFactory.clearError(messageView);
        } else {
            LayoutFactory.showText(messageView, result == AccountResult.INVALID_NAME ? LayoutFactory.textLabel3 : LayoutFactory.textLabel2);
        }
    }
}
