package com.google.android.material.textfield;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final EndIconDelegate target;

    public FocusChangeListener(EndIconDelegate target, int type) {
        this.kind = type;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: {
                ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) target;
                delegate.t9(delegate.u0());
                return;
            }
            default: {
                ExposedDropdownMenuEndIconDelegate delegate = (ExposedDropdownMenuEndIconDelegate) target;
                delegate.l1 = hasFocus;
                delegate.q6();
                if (!hasFocus) {
                    delegate.t9(false);
                    delegate.m2 = false;
                    return;
                }
                return;
            }
        }
    }
}
