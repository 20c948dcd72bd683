/*
 * Material shape drawable whose state carries an extra rectangle. The clipped subclass created
 * from that state leaves that rectangle's area out when it draws the stroke. An empty rectangle
 * draws the full stroke. setRectBounds changes the rectangle in place and redraws only when a
 * coordinate actually changes.
 */
package app.core;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class ShapedDrawable extends MaterialShapeDrawable {
    public static final int INITIAL_FLAGS;
    public ShapeState shapeState;

    static {
        INITIAL_FLAGS = 0;
    }

    /**
     * Constant state that adds the rectangle to the Material drawable state and is what
     * newDrawable uses to build copies.
     */
    public static final class ShapeState extends MaterialShapeDrawable.MaterialShapeDrawableState {
        public final RectF bounds;

        public ShapeState(ShapeAppearanceModel shapeAppearance, RectF bounds) {
            super(shapeAppearance, null);
            this.bounds = bounds;
        }

        public ShapeState(ShapeState other) {
            super(other);
            // The copy keeps a reference to the same RectF object rather than making a new
            // rectangle.
            this.bounds = other.bounds;
        }

        @Override
        public Drawable newDrawable() {
            // Copies made from this state are always the clipping subclass and share this state
            // object.
            MaterialShapeDrawable drawable = new ClippedShapeDrawable(this);
            drawable.invalidateSelf();
            return drawable;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static final class ClippedShapeDrawable extends ShapedDrawable {
        public ClippedShapeDrawable(ShapeState shapeState) {
            super(shapeState);
        }

        @Override
        public final void drawStrokeShape(Canvas canvas) {
            // With no rectangle set, the stroke is drawn with no clip.
            if (this.shapeState.bounds.isEmpty()) {
                super.drawStrokeShape(canvas);
                return;
            }
            // save and restore wrap the clip so it does not carry over to later drawing on the
            // canvas.
            canvas.save();
            canvas.clipOutRect(this.shapeState.bounds);
            super.drawStrokeShape(canvas);
            canvas.restore();
        }
    }

    public ShapedDrawable(ShapeState shapeState) {
        super(shapeState);
        this.shapeState = shapeState;
    }

    @Override
    public final Drawable mutate() {
        // Replaces the state with a copy; the copy still points at the same bounds rectangle, as
        // the copy constructor shows.
        this.shapeState = new ShapeState(this.shapeState);
        return this;
    }

    public final void setRectBounds(float left, float top, float right, float bottom) {
        RectF bounds = this.shapeState.bounds;
        // Skips the update and invalidateSelf when all four values already match, so repeat calls
        // cost no redraw.
        if (left != bounds.left || top != bounds.top || right != bounds.right || bottom != bounds.bottom) {
            bounds.set(left, top, right, bottom);
            invalidateSelf();
        }
    }
}
