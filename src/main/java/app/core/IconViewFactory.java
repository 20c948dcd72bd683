package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

public final class IconViewFactory {
    public static ImageView createIconView(Context context, int iconRes, String description, int backgroundColor, int tintColor) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(iconRes);
        imageView.setImageTintList(ColorStateList.valueOf(tintColor));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int dpToPx = UiFactory.dpToPx(context, 6);
        imageView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(UiFactory.dpToPx(context, 10));
        imageView.setBackground(gradientDrawable);
        imageView.setContentDescription(description);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return imageView;
    }
}
