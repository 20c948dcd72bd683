package app.core;

/** Listeners of the membership page (plan picker and status section). */
public final class Callbacks {
    private Callbacks() {
    }

    /** The membership page's listener: the account screens' callback (its buttons' actions) plus the Buy answer. */
    public interface Listener extends AuthController.Callback {
        /** The end of a Buy: the order the backend answered (still unpaid), or the error that stopped it. */
        void onPurchaseResult(PlanPickerView.PlanItem item, SessionInfo order, Exception error);
    }
}
