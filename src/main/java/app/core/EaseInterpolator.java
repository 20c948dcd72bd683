package app.core;

import android.content.res.Resources;
import android.view.animation.Interpolator;

/** Viscous-fluid easing and dp conversion of the pull-to-refresh layout (SmartRefreshLayout SmartUtil). */
public final class EaseInterpolator implements Interpolator {

    public static final EaseInterpolator INSTANCE = new EaseInterpolator();

    public static int dpToPixels(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Scale that makes the curve end at exactly 1. */
    public static final float NORMALIZE = 1f / viscousFluid(1f);

    public static float viscousFluid(float input) {
        float x = input * 8f;
        return x < 1f ? x - (1f - (float) Math.exp(-x)) : 0.36787944f + (1f - (float) Math.exp(1f - x)) * 0.63212056f;
    }

    @Override
    public float getInterpolation(float input) {
        return input >= 1f ? 1f : Math.min(1f, NORMALIZE * viscousFluid(input));
    }
}
