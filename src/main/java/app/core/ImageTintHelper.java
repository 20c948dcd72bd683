/*
 * Connects an ImageView to its styled attributes and tint. loadAttributes reads the view's
 * attribute group and passes it to ViewAttrsLoader. If the view has no drawable yet, it loads one
 * from index 1, then applies a tint list from index 2 and a tint mode from index 3. applyTint
 * later reapplies the stored tintList to the current drawable using the view's drawable state.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class ImageTintHelper {
    public final ImageView view;
    public TintInfo tintList;

    public int tintMode = 0;

    public ImageTintHelper(ImageView imageView) {
        this.view = imageView;
    }

    public final void applyTint() {
        ImageView imageView = this.view;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableUtils2.mutate(drawable);
        }

        if (drawable != null && this.tintList != null) {
            // Passing the current drawable state lets a state-dependent tint pick the color
            // matching pressed, focused or similar states.
            TintApplier.apply(drawable, this.tintList, imageView.getDrawableState());
        }
    }

    public final void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        Drawable drawable;

        ImageView imageView = this.view;
        StyledAttributes styledAttributes = StyledAttributes.obtain(imageView.getContext(), attributeSet,
                    StyleableIds.GROUP_ATTRS, defStyleAttr, 0);
        ImageView targetView = this.view;
        Context context = targetView.getContext();
        int[] attrs = StyleableIds.GROUP_ATTRS;
        TypedArray typedArray = styledAttributes.attributes;
        AttributeSet savedAttrs = attributeSet;
        int savedDefStyle = defStyleAttr;
        ViewAttrsLoader.load(targetView, context, attrs, savedAttrs, typedArray, savedDefStyle);

        try {
            drawable = imageView.getDrawable();
            typedArray = styledAttributes.attributes;

            int resourceId;
            // fall back to the src attribute when no drawable is set yet
            if (drawable == null && (resourceId = typedArray.getResourceId(1, -1)) != -1 && (drawable = CornerTreatment.getDrawable(imageView.getContext(), resourceId)) != null) {
                imageView.setImageDrawable(drawable);
            }

            if (drawable != null) {
                DrawableUtils2.mutate(drawable);
            }

            if (typedArray.hasValue(2)) {
                ImageViewTinter.setTintList(imageView, styledAttributes.getColor(2));
            }

            if (typedArray.hasValue(3)) {
                // -1 is passed when the attribute cannot be read, and null is the fallback given
                // to parseTintMode.
                ImageViewTinter.setTintMode(imageView, DrawableUtils2.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            // Recycling in finally releases the TypedArray even when a setter above throws.
            styledAttributes.recycle();
        }
    }
}
