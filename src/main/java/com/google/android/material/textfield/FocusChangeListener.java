/*
 * Focus listener that dispatches on kind. For kind 0, the event is forwarded to a
 * ClearTextEndIconDelegate's own focus listener. For any other kind, an
 * ExposedDropdownMenuEndIconDelegate's checkable state and dropdown are updated.
 */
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
                // target must match kind, or the cast throws ClassCastException.
                ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) target;
                delegate.getOnEditTextFocusChangeListener().onFocusChange(view, hasFocus);
                return;
            }
            default: {
                ExposedDropdownMenuEndIconDelegate delegate = (ExposedDropdownMenuEndIconDelegate) target;
                delegate.endIconCheckable = hasFocus;
                delegate.refreshIconState();
                // Losing focus also hides the dropdown and clears dropDownTouched; gaining focus
                // leaves both unchanged.
                if (!hasFocus) {
                    delegate.setDropDownShown(false);
                    delegate.dropDownTouched = false;
                    return;
                }
                return;
            }
        }
    }
}
