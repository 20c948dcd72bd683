package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** An input field's border turns to the primary colour while it has the focus (fields with a rounded background). */
public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(LayoutFactory.toDp(view.getContext(), hasFocus ? 2 : 1),
                    hasFocus ? LayoutFactory.colorPrimary : LayoutFactory.colorBorder);
        }
    }
}
