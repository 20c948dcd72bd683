package app.core;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

/**
 * Creates {@link ObjectAnimator} instances that move a property along a {@link Path}.
 */
public final class AnimatorFactory {

    public static <T, V> ObjectAnimator createPathAnimator(final T target, final Property<T, V> property, final Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }
}
