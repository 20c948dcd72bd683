/*
 * Lets a touch gesture that starts on an anchor view be handed over to a popup's list. While not
 * forwarding, onTouch watches the gesture: a down posts one delayed callback that stops parents
 * from intercepting and another that may begin forwarding, and moving beyond the view plus touch
 * slop cancels both and begins forwarding if canForward allows. Once forwarding, each event is
 * shifted into the list's coordinates and passed on until the list stops consuming it or the
 * gesture ends. The forwarding flag and pointer id are shared by onTouch, both runnables and the
 * detach handler.
 */
package app.core;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class PopupTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public final View view;
    public final float touchSlop;
    public final int tapTimeout;
    public final int longPressTimeout;
    public boolean forwarding;
    /**
     * Id of the pointer that went down, used to find it again in move events; set to -1 on detach.
     */
    public int pointerId;
    /**
     * Reused for every forwarded event, so no array is allocated per event.
     */
    public final int[] locationBuffer = new int[2];
    public LongPressRunnable longPressRunnable;
    public DisallowInterceptRunnable disallowInterceptRunnable;

    public PopupTouchListener(final View view) {
        this.view = view;
        view.setLongClickable(true);
        view.addOnAttachStateChangeListener(this);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // The midpoint of the tap and long-press timeouts; for example, 100 and 500 ms give (100 +
        // 500) >> 1 = 300 ms.
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) >> 1;
    }

    public abstract ListPopup getPopup();

    public abstract boolean canForward();

    /**
     * Removes both delayed callbacks, so a gesture that ended or left the view cannot start
     * forwarding later.
     */
    public final void cancelPending() {
        if (longPressRunnable != null)
            view.removeCallbacks(longPressRunnable);
        if (disallowInterceptRunnable != null)
            view.removeCallbacks(disallowInterceptRunnable);
    }

    /**
     * Returns true as written, which makes the forwarding state below equal to whether the list
     * handled the event.
     */
    public boolean dismissPopup() {
        final ListPopup popup = getPopup();

        if (popup != null && popup.isShowing())
            popup.dismiss();
        return true;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // Kept so that the event that ends forwarding is still reported as consumed.
        final boolean wasForwarding = this.forwarding;
        final View view2 = this.view;
        boolean forwarding;

        if (wasForwarding) {
            final ListPopup popup = getPopup();
            boolean handled = false;

            if (popup != null && popup.isShowing()) {
                final PopupListView listView = popup.getListView();

                if (listView != null && listView.isShown()) {
                    // Translate the event into the list's coordinates and hand it over
                    final MotionEvent event2 = MotionEvent.obtainNoHistory(event);
                    final int[] location = locationBuffer;

                    // Adds the anchor's screen position and then subtracts the list's, turning
                    // anchor-local coordinates into list-local ones; with the anchor at (10, 200),
                    // the list at (0, 50) and a touch at (5, 5), this gives (15, 205) and then
                    // (15, 155).
                    view2.getLocationOnScreen(location);
                    event2.offsetLocation(location[0], location[1]);
                    listView.getLocationOnScreen(location);
                    event2.offsetLocation(-location[0], -location[1]);

                    final boolean consumed = listView.onForwardedEvent(event2, pointerId);

                    // The copy came from the MotionEvent pool, so it is returned once the list is
                    // done with it.
                    event2.recycle();

                    // Keep forwarding unless the gesture ended
                    final int action = event.getActionMasked();

                    // Up or cancel ends forwarding even when the list consumed the event.
                    handled = consumed && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                }
            }
            forwarding = handled || !dismissPopup();
        } else {
            handling:
            {
                if (view2.isEnabled()) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Remember this pointer id
                            pointerId = event.getPointerId(0);

                            // Disallow parent intercepts after the tap timeout
                            if (disallowInterceptRunnable == null)
                                disallowInterceptRunnable = new DisallowInterceptRunnable();
                            view2.postDelayed(disallowInterceptRunnable, tapTimeout);

                            // Try to start forwarding after the long-press delay
                            if (longPressRunnable == null)
                                longPressRunnable = new LongPressRunnable();
                            view2.postDelayed(longPressRunnable, longPressTimeout);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            final int index = event.findPointerIndex(pointerId);

                            // The tracked pointer is absent from this event, so the move is
                            // ignored.
                            if (index < 0) break;

                            final float x = event.getX(index);
                            final float y = event.getY(index);
                            final float slop = touchSlop;

                            // Still inside the view, including the slop
                            if (x >= -slop && y >= -slop
                                    && x < view2.getRight() - view2.getLeft() + slop
                                    && y < view2.getBottom() - view2.getTop() + slop)
                                break;

                            // Moved outside: drop pending callbacks and try to start forwarding
                            cancelPending();
                            view2.getParent().requestDisallowInterceptTouchEvent(true);

                            if (canForward()) {
                                forwarding = true;

                                // Skips the reset below, so forwarding stays true for the rest of
                                // this call.
                                break handling;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            cancelPending();
                            break;
                    }
                }
                forwarding = false;
            }
            // Sends the anchor a synthetic cancel so it drops its own pressed or click state
            // before the list takes over.
            if (forwarding) {
                // Cancel the view's own handling of the gesture
                final long time = SystemClock.uptimeMillis();
                final MotionEvent event2 = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);

                view2.onTouchEvent(event2);
                event2.recycle();
            }
        }
        this.forwarding = forwarding;
        // True while forwarding, and also for the one event on which forwarding stops.
        return forwarding || wasForwarding;
    }

    @Override
    public final void onViewAttachedToWindow(final View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(final View view) {
        // A detached view must not keep forwarding, and its pending intercept callback is removed.
        forwarding = false;
        pointerId = -1;

        if (disallowInterceptRunnable != null)
            this.view.removeCallbacks(disallowInterceptRunnable);
    }

    public final class DisallowInterceptRunnable implements Runnable {
        @Override
        @SuppressWarnings("ConstantConditions")
        public final void run() {
            // The parent can be null if the view is no longer in a hierarchy, so it is checked
            // before use.
            final ViewParent parent = view.getParent();

            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public final class LongPressRunnable implements Runnable {
        @Override
        public final void run() {
            cancelPending();

            final View view2 = view;

            // Forwarding starts here only if the view is enabled, not long-clickable and
            // canForward agrees; it then stops parent interception and cancels the view's own
            // gesture, as the move path does.
            if (view2.isEnabled() && !view2.isLongClickable() && canForward()) {
                view2.getParent().requestDisallowInterceptTouchEvent(true);

                final long time = SystemClock.uptimeMillis();
                final MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);

                view2.onTouchEvent(event);
                event.recycle();
                forwarding = true;
            }
        }
    }
}
