/*
 * Moves a SideSheetBehavior to a state given at construction, run through the ViewMatcher matches
 * call. DRAGGING (1) and SETTLING (2) are refused with an exception. With no live view in the
 * behavior's p5 reference, the state goes straight to s8. Otherwise a UiTask is run now, or posted
 * to the view when its parent has a layout pending and it is attached. Every path that does not
 * throw returns true.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.lang.reflect.Field;

public final class SideSheetStateSetter implements ViewMatcher {
    public final SideSheetBehavior sheet;
    public final int state;

    public SideSheetStateSetter(SideSheetBehavior sideSheetBehavior, int state) {
        this.sheet = sideSheetBehavior;
        this.state = state;
    }

    @Override
    public final boolean matches(View view) {
        SideSheetBehavior sideSheetBehavior = this.sheet;
        int state = this.state;
        if (state == 1 || state == 2) {
            // The message reads, for example, "STATE_DRAGGING should not be set externally."
            throw new IllegalArgumentException(StringUtils.concat(new StringBuilder("STATE_"), state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference viewReference = sideSheetBehavior.p5;
        // A null reference and a cleared one are treated the same.
        if (viewReference == null || viewReference.get() == null) {
            sideSheetBehavior.s8(state);
            return true;
        }
        View child = (View) sideSheetBehavior.p5.get();
        UiTask task = new UiTask(sideSheetBehavior, state, 1);
        ViewParent parent = child.getParent();
        // Defer until the pending layout pass finishes when the view is attached.
        if (parent != null && parent.isLayoutRequested()) {
            Field field = ViewAttrsLoader.cachedField;
            if (child.isAttachedToWindow()) {
                // Posting lets the layout pass finish before the state change is applied.
                child.post(task);
                return true;
            }
        }
        // With no parent, no pending layout or a detached view, the task runs at once on the
        // calling thread.
        task.run();
        return true;
    }
}
