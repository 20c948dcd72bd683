/*
 * Supplies vertical-axis geometry for a CarouselLayoutManager. Rectangles and masks are trimmed
 * against the top and bottom of a bounds rectangle. Children are placed at a left edge taken from
 * the manager and later moved along the y axis only, with zero start and end offsets.
 */
package app.core;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class VerticalCarouselStrategy extends CarouselStrategy {
    public final CarouselLayoutManager layoutManager;

    public VerticalCarouselStrategy(CarouselLayoutManager carouselLayoutManager) {
        super(1);
        this.layoutManager = carouselLayoutManager;
    }

    @Override
    public final void clampOverlap(RectF rect, RectF mask, RectF bounds) {
        float f;
        // Only a mask that crosses bounds.top is trimmed here; for mask 10..50 and bounds 20..40,
        // f is 10, so both tops move down by 10, and after the bottom step the mask is 20..40.
        if (mask.top < bounds.top && mask.bottom > bounds.top) {
            f = bounds.top - mask.top;
            rect.top += f;
            mask.top += f;
        }
        if (mask.bottom > bounds.bottom && mask.top < bounds.bottom) {
            f = mask.bottom - bounds.bottom;
            // Math.max keeps each bottom from rising above its top when the trim exceeds the
            // height.
            rect.bottom = Math.max(rect.bottom - f, rect.top);
            mask.bottom = Math.max(mask.bottom - f, mask.top);
        }
    }

    @Override
    public final float getVerticalMargins(RecyclerView.LayoutParams layoutParams) {
        return (float) (layoutParams.topMargin + layoutParams.bottomMargin);
    }

    @Override
    public final RectF createRect(float extent, float width, float inset, float endInset) {
        // For extent 100 and inset 10, the rect spans the full width from y 10 to y 90.
        return new RectF(0.0f, inset, width, extent - inset);
    }

    @Override
    public final int getContentStart() {
        return this.layoutManager.o4;
    }

    @Override
    public final int getContentEnd() {
        return this.layoutManager.o4;
    }

    @Override
    public final int getAvailableSpace() {
        return this.layoutManager.a();
    }

    @Override
    public final int getScrollableSpace() {
        return this.layoutManager.n3 - this.layoutManager.b();
    }

    @Override
    public final int getStartOffset() {
        return 0;
    }

    @Override
    public final int getEndOffset() {
        return 0;
    }

    @Override
    public final void layoutChild(View view, int top, int bottom) {
        CarouselLayoutManager carouselLayoutManager = this.layoutManager;
        int left = carouselLayoutManager.a();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int right = RecyclerView.LayoutManager.o0O(view) + layoutParams.leftMargin + layoutParams.rightMargin + left;
        RecyclerView.LayoutManager.j(view, left, top, right, bottom);
    }

    @Override
    public final void adjustForBounds(RectF rect, RectF mask, RectF bounds) {
        if (mask.bottom <= bounds.top) {
            // A mask lying wholly above the bounds pulls rect.bottom to the whole unit below, so
            // 30.4 becomes 29, and the top is clamped so the height never goes negative.
            rect.bottom = ((float) Math.floor((double) rect.bottom)) - 1.0f;
            rect.top = Math.min(rect.top, rect.bottom);
        }
        if (mask.top >= bounds.bottom) {
            rect.top = ((float) Math.ceil((double) rect.top)) + 1.0f;
            rect.bottom = Math.max(rect.top, rect.bottom);
        }
    }

    @Override
    public final void offsetChild(View view, Rect rect, float offset, float target) {
        // Moves the view by the distance from rect.top plus offset to target; for target 100, top
        // 40 and offset 20 it shifts down 40, and the cast truncates any fraction toward zero.
        view.offsetTopAndBottom((int) (target - (rect.top + offset)));
    }
}
