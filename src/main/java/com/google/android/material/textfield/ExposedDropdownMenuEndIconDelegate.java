/*
 * End-icon behavior for a TextInputLayout whose field must be an AutoCompleteTextView. The icon,
 * touches and accessibility clicks toggle the dropdown popup, and the icon's checked state follows
 * dropDownShown. setUp has to run before attachment, because onEditTextAttached and the
 * accessibility callbacks read accessibilityManager, and setDropDownShown uses the animators it
 * builds. dropDownTouched and lastTouchTime are shared by accessibility-event handling and
 * toggleDropDown, so a toggle that follows an accessibility-driven one within 300 ms is consumed
 * instead of run. tearDown removes the touch and dismiss listeners from the attached field.
 */
package com.google.android.material.textfield;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.renvivel.android.R;

import app.core.ActionRunnable2;
import app.core.DismissListener2;
import app.core.ViewAttrsLoader;

import java.lang.reflect.Field;

public final class ExposedDropdownMenuEndIconDelegate extends EndIconDelegate {
  /**
   * Set after an accessibility-driven toggle; the next toggleDropDown within 300 ms clears it
   * instead of toggling.
   */
  public boolean dropDownTouched;
  public boolean dropDownShown;
  public AutoCompleteTextView dropdown;
  public final ClickDispatcher2 clickListener;
  public final FocusChangeListener focusListener;
  public final int showDuration;
  public final int hideDuration;
  public AccessibilityManager accessibilityManager;
  public ValueAnimator fadeInAnimator;
  public ValueAnimator fadeOutAnimator;
  public final TimeInterpolator easing;
  public boolean endIconCheckable;
  public final TouchExplorationListener accessibilityDelegate;
  /**
   * Starting at Long.MAX_VALUE makes the elapsed time in toggleDropDown negative until a real
   * touch is recorded, and a negative value counts as stale.
   */
  public long lastTouchTime = Long.MAX_VALUE;

  public ExposedDropdownMenuEndIconDelegate(EndCompoundLayout endLayout) {
    super(endLayout);
    clickListener = new ClickDispatcher2(1, this);
    focusListener = new FocusChangeListener(this, 1);
    accessibilityDelegate = new TouchExplorationListener(this);
    // Both durations read the same theme attribute; the defaults of 67 ms for fade-in and 50 ms
    // for fade-out apply only when the theme gives no value.
    showDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), R.attr.motionDurationShort3, 67);
    hideDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), R.attr.motionDurationShort3, 50);
    easing = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
  }

  @Override
  public final void afterEditTextChanged(Editable editable) {
    // Under touch exploration, a text change in an editable field closes the popup unless the end
    // icon holds focus.
    if (accessibilityManager.isTouchExplorationEnabled() && EditTextUtils.isEditable(dropdown) && !endIconView.hasFocus()) {
      dropdown.dismissDropDown();
    }
    // The follow-up runnable is posted, so it runs after the current text change has been handled.
    dropdown.post(new ActionRunnable2(3, this));
  }

  @Override
  public final int getIconContentDescriptionResId() {
    return R.string.exposed_dropdown_menu_content_description;
  }

  @Override
  public final int getIconDrawableResId() {
    return R.drawable.mtrl_dropdown_arrow;
  }

  @Override
  public final View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
    return focusListener;
  }

  @Override
  public final View.OnClickListener getOnIconClickListener() {
    return clickListener;
  }

  @Override
  public final TouchExplorationListener getTouchExplorationStateChangeListener() {
    return accessibilityDelegate;
  }

  @Override
  public final boolean isBoxBackgroundModeSupported(int i) {
    return i != 0;
  }

  @Override
  public final boolean isIconActivated() {
    return endIconCheckable;
  }

  @Override
  public final boolean isIconChecked() {
    return dropDownShown;
  }

  @Override
  public final void onEditTextAttached(EditText editText) {
    // Any other EditText is rejected here, because every dropdown call in this class needs
    // AutoCompleteTextView methods.
    if (!(editText instanceof AutoCompleteTextView)) {
      throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
    }
    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) editText;
    dropdown = autoCompleteTextView;
    int i = 0;
    autoCompleteTextView.setOnTouchListener(new SurfaceTouchListener(i, this));
    dropdown.setOnDismissListener(new DismissListener2(this));
    dropdown.setThreshold(i);
    TextInputLayout textInputLayout = this.textInputLayout;
    textInputLayout.setErrorIconDrawable(null);
    // For a non-editable field under touch exploration, the end icon is removed from the
    // accessibility tree, leaving the field as the target that accessibility services use.
    if (!EditTextUtils.isEditable(editText) && accessibilityManager.isTouchExplorationEnabled()) {
      Field field = ViewAttrsLoader.cachedField;
      this.endIconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
    textInputLayout.setEndIconVisible(true);
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat nodeInfoHolder) {
    // A field that cannot be edited is announced with the Spinner class name.
    if (!EditTextUtils.isEditable(dropdown)) {
      nodeInfoHolder.setClassName(Spinner.class.getName());
    }
    AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoHolder.unwrap();
    // Hint text is cleared only while the node reports it as showing.
    if (accessibilityNodeInfo.isShowingHintText()) {
      accessibilityNodeInfo.setHintText(null);
    }
  }

  @Override
  @SuppressLint("WrongConstant")
  public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent accessibilityEvent) {
    if (accessibilityManager.isEnabled()) {
      boolean shouldToggle = false;
      if (!EditTextUtils.isEditable(dropdown)) {
        // A focus event while dropDownShown is true but the popup is no longer showing means the
        // popup closed elsewhere; toggling sets dropDownShown back to false and dismisses it.
        if ((accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) && dropDownShown && !dropdown.isPopupShowing()) {
          shouldToggle = true;
        }
        // The flag and timestamp are set after the toggle, so the next toggleDropDown within 300
        // ms is consumed instead of reversing it.
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED || shouldToggle) {
          toggleDropDown();
          dropDownTouched = true;
          lastTouchTime = System.currentTimeMillis();
        }
      }
    }
  }

  @Override
  public final void setUp() {
    // Both animators update alpha through AlphaUpdateListener2, but only fade-out gets an end
    // listener.
    ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    TimeInterpolator easing = this.easing;
    fadeInAnimator.setInterpolator(easing);
    fadeInAnimator.setDuration(showDuration);
    fadeInAnimator.addUpdateListener(new AlphaUpdateListener2(this));
    this.fadeInAnimator = fadeInAnimator;
    ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
    fadeOutAnimator.setInterpolator(easing);
    fadeOutAnimator.setDuration(hideDuration);
    fadeOutAnimator.addUpdateListener(new AlphaUpdateListener2(this));
    this.fadeOutAnimator = fadeOutAnimator;
    fadeOutAnimator.addListener(new AnimationEndHandler(0, this));
    accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public final void tearDown() {
    AutoCompleteTextView autoCompleteTextView = dropdown;
    if (autoCompleteTextView != null) {
      autoCompleteTextView.setOnTouchListener(null);
      dropdown.setOnDismissListener(null);
    }
  }

  public final void setDropDownShown(boolean shown) {
    // Animators restart only on a real change, and each transition cancels fade-in and starts
    // fade-out.
    if (dropDownShown != shown) {
      dropDownShown = shown;
      fadeInAnimator.cancel();
      fadeOutAnimator.start();
    }
  }

  public final void toggleDropDown() {
    if (dropdown == null) {
      return;
    }
    // Example: lastTouchTime 1000 and now 1200 give 200, which is inside the window, so a set
    // dropDownTouched is consumed without toggling; at 1400 the elapsed 400 is stale and the
    // toggle proceeds.
    long currentTimeMillis = System.currentTimeMillis() - lastTouchTime;
    // A toggle right after a recent accessibility click is skipped once.
    boolean stale = false;
    if (currentTimeMillis < 0 || currentTimeMillis > 300) {
      stale = true;
    }
    if (stale) {
      dropDownTouched = false;
    }
    if (!dropDownTouched) {
      // The flag is flipped before the popup call, so the branch below opens or closes the popup
      // to match the new state.
      setDropDownShown(!dropDownShown);
      if (dropDownShown) {
        dropdown.requestFocus();
        dropdown.showDropDown();
      } else {
        dropdown.dismissDropDown();
      }
    } else {
      dropDownTouched = false;
    }
  }
}
