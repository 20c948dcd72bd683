package com.google.android.material.textfield;

import android.view.View;

// Click on the end icon of a text-field end-icon delegate; kind 1: the exposed dropdown menu shows or hides its list.
public final class ClickDispatcher2 implements View.OnClickListener {
    public final int kind;
    public final EndIconDelegate target;

    public ClickDispatcher2(int kind, EndIconDelegate target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((ExposedDropdownMenuEndIconDelegate) target).toggleDropDown();
    }
}
