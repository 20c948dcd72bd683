package app.core;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

/**
 * Creates {@link ObjectAnimator} instances that move a point property along a {@link Path}.
 */
public final class AnimatorFactory {

    public static <T> ObjectAnimator createPathAnimator(final T target, final Property<T, PointF> property, final Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }
}
