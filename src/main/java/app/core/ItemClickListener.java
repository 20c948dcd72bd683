/*
 * Click handler bound to one list position; each click tells the PlanPickerView to select that
 * plan, passing true.
 */
package app.core;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final PlanPickerView presenter;
    public final int position;

    public ItemClickListener(PlanPickerView presenter, int position) {
        this.presenter = presenter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        presenter.selectPlan(position, true);
    }
}
