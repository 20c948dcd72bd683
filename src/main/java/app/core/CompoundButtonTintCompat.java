/*
 * Stateless helpers that read and set a CompoundButton's button tint list and tint mode by calling
 * the platform's own button-tint methods directly, passing arguments and results through
 * unchanged.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

public final class CompoundButtonTintCompat {
    public static ColorStateList getTintList(CompoundButton button) {
        return button.getButtonTintList();
    }

    public static PorterDuff.Mode getTintMode(CompoundButton button) {
        return button.getButtonTintMode();
    }

    public static void setTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    public static void setTintMode(CompoundButton button, PorterDuff.Mode mode) {
        button.setButtonTintMode(mode);
    }
}
