package app.core;

import android.view.View;

public final class FocusChangeListener2 implements View.OnFocusChangeListener {
    public final int index;
    public final Presenter owner;

    public FocusChangeListener2(Presenter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Presenter owner = this.owner;
        if (hasFocus) {
            owner.selectPlan(this.index, true);
        }
    }
}
