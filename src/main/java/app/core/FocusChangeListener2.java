/*
 * Tells the owning PlanPickerView to select the plan at this listener's index, passing true,
 * whenever the view gains focus; losing focus does nothing.
 */
package app.core;

import android.view.View;

public final class FocusChangeListener2 implements View.OnFocusChangeListener {
    public final int index;
    public final PlanPickerView owner;

    public FocusChangeListener2(PlanPickerView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        PlanPickerView owner = this.owner;
        if (hasFocus) {
            owner.selectPlan(this.index, true);
        }
    }
}
