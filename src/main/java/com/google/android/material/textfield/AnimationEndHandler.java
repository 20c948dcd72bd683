package com.google.android.material.textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// End of an end-icon animation; kind 0: the exposed dropdown menu's icon, faded out, takes its new state and fades in.
public final class AnimationEndHandler extends AnimatorListenerAdapter {
    public final int kind;
    public final ExposedDropdownMenuEndIconDelegate target;

    public AnimationEndHandler(int kind, ExposedDropdownMenuEndIconDelegate target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        target.refreshIconState();
        target.fadeInAnimator.start();
    }
}
