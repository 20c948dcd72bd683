package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Loads the button drawable and tint of a CompoundButton from its attributes and applies the tint.
 */
public final class CompoundButtonHelper {

  public final CompoundButton button;

  public ColorStateList buttonTintList = null;
  public PorterDuff.Mode buttonTintMode = null;

  public boolean hasButtonTintList = false;
  public boolean hasButtonTintMode = false;
  public boolean skipNextApply;

  public CompoundButtonHelper(CompoundButton view) {
    button = view;
  }

  public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
    Context context = button.getContext();
    int[] styleable = R.styleable.CompoundButton;
    TintedAttributes attributes =
        TintedAttributes.obtain(context, attrs, styleable, defStyleAttr, 0);
    TypedArray a = attributes.wrapped;
    ViewAttrsLoader.saveAttributeData(
        button,
        button.getContext(),
        styleable,
        attrs,
        attributes.wrapped,
        defStyleAttr);
    try {
      boolean buttonDrawableSet = false;
      if (a.hasValue(1)) {
        int resourceId = a.getResourceId(1, 0);
        if (resourceId != 0) {
          try {
            button.setButtonDrawable(DrawableLoader.getDrawable(button.getContext(), resourceId));
            buttonDrawableSet = true;
          } catch (Resources.NotFoundException e) {
            // Fall back to the attribute at index 0.
          }
        }
      }
      if (!buttonDrawableSet && a.hasValue(0)) {
        int resourceId = a.getResourceId(0, 0);
        if (resourceId != 0) {
          button.setButtonDrawable(DrawableLoader.getDrawable(button.getContext(), resourceId));
        }
      }

      if (a.hasValue(2)) {
        CompoundButtonTintCompat.setTintList(button, attributes.getColorStateList(2));
      }
      if (a.hasValue(3)) {
        CompoundButtonTintCompat.setTintMode(
            button,
            DrawableUtils2.parseTintMode(
                a.getInt(3, -1), null));
      }
    } finally {
      attributes.recycle();
    }
  }

  public void applyButtonTint() {
    Drawable buttonDrawable = CompoundButtonDrawables.getButtonDrawable(button);

    if (buttonDrawable != null && (hasButtonTintList || hasButtonTintMode)) {
      buttonDrawable = buttonDrawable.mutate();

      if (hasButtonTintList) {
        DrawableTinting.helper.setTintList(buttonDrawable, buttonTintList);
      }
      if (hasButtonTintMode) {
        DrawableTinting.helper.setTintMode(buttonDrawable, buttonTintMode);
      }

      // The drawable (or one of its children) may not have been
      // stateful before applying the tint, so let's try again.
      if (buttonDrawable.isStateful()) {
        buttonDrawable.setState(button.getDrawableState());
      }

      button.setButtonDrawable(buttonDrawable);
    }
  }
}
