package com.google.android.material.textfield;

import android.view.MotionEvent;
import android.view.View;

// Touch on the dropdown's text field; kind 0: a lifted finger shows or hides the exposed dropdown menu's list.
public final class SurfaceTouchListener implements View.OnTouchListener {
    public final int kind;
    public final ExposedDropdownMenuEndIconDelegate target;

    public SurfaceTouchListener(int kind, ExposedDropdownMenuEndIconDelegate target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            target.toggleDropDown();
            target.dropDownTouched = true;
            target.lastTouchTime = System.currentTimeMillis();
        }
        return false;
    }
}
