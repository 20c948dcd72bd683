/*
 * Passes touches that land outside a dialog's content area to the dialog as outside touches, so
 * the dialog's own outside-touch handling runs even when its content is inset within the window.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;
    public final int touchSlop;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View decorView = v.findViewById(android.R.id.content);
        // Bounds are shifted by the left and top insets; content at left 0 and width 300 with
        // inset 24 spans 24 to 324.
        float left = decorView.getLeft() + (float) insetLeft;
        float right = left + (float) decorView.getWidth();
        float top = decorView.getTop() + (float) insetTop;
        float bottom = top + (float) decorView.getHeight();
        RectF contentRect = new RectF(left, top, right, bottom);
        if (!contentRect.contains(event.getX(), event.getY())) {
            MotionEvent clone = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                clone.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            // Before Android P the dialog only treats an out-of-bounds ACTION_DOWN as outside, so
            // the event is moved past the window touch slop; with slop 16 it lands at (-17, -17).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                clone.setAction(MotionEvent.ACTION_DOWN);
                clone.setLocation(-touchSlop - 1, -touchSlop - 1);
            }
            v.performClick();
            return dialog.onTouchEvent(clone);
        }
        // Touches inside the content go on to normal handling.
        return false;
    }

    public OutsideTouchListener(Dialog dialog, Rect insets) {
        this.dialog = dialog;
        this.insetLeft = insets.left;
        this.insetTop = insets.top;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(dialog.getContext());
        this.touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }
}
