/*
 * Runs one of two actions, chosen by kind, when executed, and casts target to a different type for
 * each. Kind 0 treats target as a DeviceUtils that is also a FontLoader.FontResultHolder and
 * passes position to that holder's callback. Any other kind treats target as a c2, reads its D
 * RecyclerView and hands position to that view's t9 listener. The same three values fixed at
 * construction drive every run, so an instance can be posted or rerun repeatedly.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * kind 为 0 时把 position 交给回调，否则让日历的列表滚动到 position。
 */
public final class CallbackRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public final int position;

    /**
     * The parameter order (target, position, kind) differs from the field order, so callers must
     * pass kind last.
     */
    public CallbackRunnable2(Object target$value, int position$value, int kind$value) {
        this.kind = kind$value;
        this.target = target$value;
        this.position = position$value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // If target is not of the type this kind expects, the cast throws
                // ClassCastException when the runnable executes, not when it is created.
                DeviceUtils deviceUtilsValue = (DeviceUtils) this.target;
                FontCallbacks.Callback callbackValue = ((FontLoader.FontResultHolder) deviceUtilsValue).callback;
                // With no callback set, the position is dropped and nothing else happens.
                if (callbackValue != null) {
                    callbackValue.onFontLoaded(this.position);
                }
                return;
            default:
                com.google.android.material.datepicker.c2 calendarValue = (com.google.android.material.datepicker.c2) this.target;
                RecyclerView recyclerValue = calendarValue.D;
                // Delivery happens only while the view's a flag is false; otherwise the run does
                // nothing.
                if (!recyclerValue.a) {
                    RecyclerView.l1 scrollListenerValue = recyclerValue.t9;
                    // A missing t9 listener is skipped silently rather than failing.
                    if (scrollListenerValue != null) {
                        scrollListenerValue.W(this.position, recyclerValue);
                    }
                }
                return;
        }
    }
}
