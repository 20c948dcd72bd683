/*
 * Groups layout helpers: an empty deprecated marker type and a margin layout params class that
 * adds an integer order. Only the copy constructor from another ExtraLayoutParams carries order
 * over; every other constructor leaves it at 0.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class ViewGroupLayouts {
    @Deprecated
    public static abstract class LegacyMarker {
    }

    public static class ExtraLayoutParams extends ViewGroup.MarginLayoutParams {
        public int order = 0;

        public ExtraLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ExtraLayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        public ExtraLayoutParams(ExtraLayoutParams params) {
            // Copies the margins through the MarginLayoutParams constructor, then copies order by
            // hand, since the base class does not know about it.
            super((ViewGroup.MarginLayoutParams) params);
            this.order = params.order;
        }

        public ExtraLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
