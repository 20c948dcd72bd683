package com.google.android.material.textfield;

import android.animation.ValueAnimator;

// Fades the end icon of the exposed dropdown menu with its animator's value.
public final class AlphaUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
    public final ExposedDropdownMenuEndIconDelegate target;

    public AlphaUpdateListener2(ExposedDropdownMenuEndIconDelegate target) {
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        target.endIconView.setAlpha((Float) animator.getAnimatedValue());
    }
}
