package app.core;

import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the stored action on every selection regardless of position or id, while clearing the
 * selection does nothing.
 */
public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    public final Runnable action;

    /**
     * A TaskRunnable is accepted but stored as a plain Runnable.
     */
    public ItemSelectListener(TaskRunnable action) {
        this.action = action;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.action.run();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
