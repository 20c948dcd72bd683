package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;

import com.renvivel.android.R;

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
    TintTypedArray attributes =
        TintTypedArray.obtainStyledAttributes(context, attrs, styleable, defStyleAttr, 0);
    TypedArray a = attributes.getWrappedTypeArray();
    ViewAttrsLoader.saveAttributeData(
        button,
        button.getContext(),
        styleable,
        attrs,
        attributes.getWrappedTypeArray(),
        defStyleAttr);
    try {
      boolean buttonDrawableSet = false;
      if (a.hasValue(1)) {
        int resourceId = a.getResourceId(1, 0);
        if (resourceId != 0) {
          try {
            button.setButtonDrawable(AppCompatResources.getDrawable(button.getContext(), resourceId));
            buttonDrawableSet = true;
          } catch (Resources.NotFoundException e) {
            // Fall back to the attribute at index 0.
          }
        }
      }
      if (!buttonDrawableSet && a.hasValue(0)) {
        int resourceId = a.getResourceId(0, 0);
        if (resourceId != 0) {
          button.setButtonDrawable(AppCompatResources.getDrawable(button.getContext(), resourceId));
        }
      }

      if (a.hasValue(2)) {
        CompoundButtonTintCompat.setTintList(button, attributes.getColorStateList(2));
      }
      if (a.hasValue(3)) {
        CompoundButtonTintCompat.setTintMode(
            button,
            DrawableUtils.parseTintMode(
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
        DrawableCompat.setTintList(buttonDrawable, buttonTintList);
      }
      if (hasButtonTintMode) {
        DrawableCompat.setTintMode(buttonDrawable, buttonTintMode);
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
