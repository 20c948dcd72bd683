/*
 * A CornerSize that shifts another CornerSize by a fixed amount and never reports a value below
 * zero. The constructor collapses nested offsets into one.
 */
package app.core;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetShape implements com.google.android.material.shape.CornerSize {
    public final float offset;
    public final com.google.android.material.shape.CornerSize inner;

    public OffsetShape(float offset, com.google.android.material.shape.CornerSize inner) {
        // Flattening example: new OffsetShape(2, new OffsetShape(3, base)) stores offset 5 around
        // base, so equals compares shapes by their total offset.
        while (inner instanceof OffsetShape) {
            OffsetShape os = (OffsetShape)inner;
            offset += os.offset;
            inner = os.inner;
        }
        this.inner = inner;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(RectF rect) {
        // An inner size of 4 with offset -6 gives 0, not -2.
        return Math.max(0f, inner.getCornerSize(rect) + offset);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OffsetShape)) return false;
        OffsetShape that = (OffsetShape) o;
        return this.inner.equals(that.inner) && this.offset == that.offset;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{inner, offset});
    }
}
