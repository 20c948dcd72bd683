/*
 * A LinearLayoutCompat that keeps its own foreground drawable, read from styled attributes along
 * with its gravity and fill mode, and paints it after the children. Changes to the drawable, the
 * size or the layout only set boundsChanged. The next draw turns that flag into bounds, so bounds
 * are computed lazily, once per change.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A layout that draws a foreground {@link Drawable} over its content, positioned by a gravity
 * within either the whole view or its padded area.
 */
public class ForegroundFrameLayout extends androidx.appcompat.widget.LinearLayoutCompat {
	public final Rect overlayBounds;
	public final Rect resolvedBounds;
	public int gravity;
	public Drawable foreground;
	public boolean fillBounds;
	/**
	 * Set by anything that can move the drawable, and cleared only in draw after the bounds are
	 * recomputed.
	 */
	public boolean boundsChanged;

	/**
	 * @see #ForegroundFrameLayout(Context, AttributeSet, int)
	 */
	public ForegroundFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructs a new {@code ForegroundFrameLayout}.
	 */
	public ForegroundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, 0);
		overlayBounds = new Rect();
		resolvedBounds = new Rect();
		gravity = Gravity.FILL;
		fillBounds = true;
		boundsChanged = false;
		// Index 0 is the drawable, 1 the gravity and 2 the fill flag. Missing values keep FILL
		// gravity and leave fill mode on.
		TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds2.attrSet9, 0, 0);
		gravity = attributes.getInt(1, gravity);
		Drawable d = attributes.getDrawable(0);
		if (d != null) {
			setForeground(d);
		}
		fillBounds = attributes.getBoolean(2, true);
		attributes.recycle();
	}

	@Override
	public void setForeground(Drawable drawable) {
		// Passing the same drawable again does nothing. Otherwise the old drawable is detached, so
		// it stops invalidating or scheduling work on this view.
		if (foreground != drawable) {
			if (foreground != null) {
				foreground.setCallback(null);
				unscheduleDrawable(foreground);
			}
			foreground = drawable;
			boundsChanged = true;
			if (drawable != null) {
				// ViewGroups default to willNotDraw, which lets the framework skip their drawing,
				// so the flag is cleared while a foreground exists.
				setWillNotDraw(false);
				drawable.setCallback(this);
				if (drawable.isStateful()) {
					// Syncs the drawable to the current view state now, because
					// drawableStateChanged only fires on the next change.
					drawable.setState(getDrawableState());
				}
				if (gravity == Gravity.FILL) {
					Rect padding = new Rect();
					drawable.getPadding(padding);
				}
			} else {
				setWillNotDraw(true);
			}
			requestLayout();
			invalidate();
		}
	}

	@Override
	public Drawable getForeground() {
		return foreground;
	}

	/**
	 * Describes how the drawable is positioned. See {@link Gravity}.
	 */
	@Override
	public int getForegroundGravity() {
		return gravity;
	}

	/**
	 * Describes how the foreground is positioned.
	 * Defaults to FILL.
	 *
	 * @param gravity See {@link Gravity}
	 *
	 */
	@Override
	public void setForegroundGravity(int gravity) {

		if (this.gravity != gravity) {
			// Fills in a missing axis. CENTER_HORIZONTAL alone has no vertical bits, so it becomes
			// CENTER_HORIZONTAL | TOP. A gravity with neither axis becomes START | TOP.
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.START;
			}

			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.TOP;
			}

			this.gravity = gravity;

			if (this.gravity == Gravity.FILL && foreground != null) {
				Rect padding = new Rect();
				foreground.getPadding(padding);
			}

			requestLayout();
		}
	}

	@Override
	public final boolean verifyDrawable(Drawable who) {
		// setCallback(this) routes the foreground's invalidate and animation requests to this
		// view, and this check lets them through.
		return super.verifyDrawable(who) || (who == foreground);
	}

	@Override
	public final void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (foreground != null) {
			foreground.jumpToCurrentState();
		}
	}


	@Override
	public final void drawableStateChanged() {
		super.drawableStateChanged();
		if ((foreground != null) && foreground.isStateful()) {
			foreground.setState(getDrawableState());
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void drawableHotspotChanged(float x, float y) {
		super.drawableHotspotChanged(x, y);
		if (foreground != null) {
			foreground.setHotspot(x, y);
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The OR keeps a pending change from an earlier pass when this layout pass reports no
		// change.
		boundsChanged |= changed;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		boundsChanged = true;
	}

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		if (foreground != null) {
			final Drawable foreground = this.foreground;

			if (boundsChanged) {
				boundsChanged = false;
				final Rect selfBounds = overlayBounds;
				final int w = getRight() - getLeft();
				final int h = getBottom() - getTop();

				if (fillBounds) {
					selfBounds.set(0, 0, w, h);
				} else {
					selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
				}

				// Example: a 100 by 50 view with a 20 by 20 drawable and CENTER gravity, fill mode
				// on, gives bounds 40,15 to 60,35. FILL would stretch the drawable to 0,0 to
				// 100,50.
				Gravity.apply(gravity, foreground.getIntrinsicWidth(),
						foreground.getIntrinsicHeight(), selfBounds, resolvedBounds);
				foreground.setBounds(resolvedBounds);
			}

			// Drawn after super.draw, so the foreground sits above the children.
			foreground.draw(canvas);
		}
	}
}
