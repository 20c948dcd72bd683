/*
 * Supplies scroll targeting for a CarouselLayoutManager, taking the direction vector from the
 * manager and computing per-view distances from its state. The two distance methods check the same
 * manager condition in opposite senses, so for any one state at most one of them can return a
 * non-zero value.
 */
package app.core;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o4;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends o4 {
    public final CarouselLayoutManager layoutManager;

    public CarouselSmoothScroller(CarouselLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public final PointF a0(int targetPosition) {
        return this.layoutManager.a0(targetPosition);
    }

    @Override
    public final int f5(View view, int snapPreference) {
        CarouselLayoutManager lm = this.layoutManager;
        // With no u0 state, or when o0() is false, this method contributes no distance and g6
        // handles the view instead.
        if ((lm.u0 == null) || !lm.o0()) {
            return 0;
        }
        int position = RecyclerView.l1.d(view);
        float offset = lm.l0(position, lm.j0(position));
        // The distance is p5 minus the offset l0 gives for the view's adapter position; a
        // fractional result is truncated toward zero by the int cast.
        return (int) (lm.p5 - offset);
    }

    @Override
    public final int g6(View view, int snapPreference) {
        CarouselLayoutManager lm = this.layoutManager;
        // This is the exact opposite of the check in f5, so a view is measured by only one of the
        // two methods.
        if ((lm.u0 == null) || lm.o0()) {
            return 0;
        }
        int position = RecyclerView.l1.d(view);
        float offset = lm.l0(position, lm.j0(position));
        return (int) (lm.p5 - offset);
    }
}
