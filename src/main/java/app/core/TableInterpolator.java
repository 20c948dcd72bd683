/*
 * Interpolator that treats the table as evenly spaced samples over 0 to 1. It linearly blends the
 * two samples around each input and clamps outside that range.
 */
package app.core;

import android.view.animation.Interpolator;

/**
 * Shared table-lookup interpolator behavior for sampled easing curves.
 */
public abstract class TableInterpolator implements Interpolator {

    public final float[] table;
    public final float step;

    public TableInterpolator(float[] table) {
        this.table = table;
        this.step = 1f / (table.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // Capping at length-2 keeps position+1 valid. With 5 entries (step 0.25), input 0.6 gives
        // position 2 and weight 0.4.
        int position = Math.min((int) (input * (table.length - 1)), table.length - 2);

        float quantizedX = position * step;
        float differenceNormalized = input - quantizedX;
        float weight = differenceNormalized / step;

        float y0 = table[position];
        float y1 = table[position + 1];
        return y0 + (y1 - y0) * weight;
    }
}
