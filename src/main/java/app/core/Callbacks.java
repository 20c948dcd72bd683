package app.core;

/** Listeners of the membership page (plan picker and status section). */
public final class Callbacks {
    private Callbacks() {
    }

    public interface Listener {
        /** The end of a Buy: the order the backend answered (still unpaid), or the error that stopped it. */
        void onPurchaseResult(PlanPickerView.PlanItem item, SessionInfo order, Exception error);
    }
}
