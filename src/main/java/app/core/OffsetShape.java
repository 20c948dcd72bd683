package app.core;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetShape implements RectMeasurer {
    public final float offset;
    public final RectMeasurer inner;

    public OffsetShape(float offset, RectMeasurer inner) {
        while (inner instanceof OffsetShape) {
            OffsetShape os = (OffsetShape)inner;
            offset += os.offset;
            inner = os.inner;
        }
        this.inner = inner;
        this.offset = offset;
    }

    @Override
    public final float measure(RectF rect) {
        return Math.max(0f, inner.measure(rect) + offset);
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
