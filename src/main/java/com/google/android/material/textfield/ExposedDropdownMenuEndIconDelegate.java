package com.google.android.material.textfield;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvivel.android.R;

import app.core.ActionRunnable2;
import app.core.CollectorAdapter;
import app.core.DismissListener2;
import app.core.ViewAttrsLoader;

import java.lang.reflect.Field;

public final class ExposedDropdownMenuEndIconDelegate extends EndIconDelegate {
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
  public final CollectorAdapter accessibilityDelegate;
  public long lastTouchTime = Long.MAX_VALUE;

  public ExposedDropdownMenuEndIconDelegate(EndCompoundLayout endLayout) {
    super(endLayout);
    clickListener = new ClickDispatcher2(1, this);
    focusListener = new FocusChangeListener(this, 1);
    accessibilityDelegate = new CollectorAdapter(this);
    showDuration = ThemeMotion.resolveDuration(endLayout.getContext(), R.attr.motionDurationShort3, 67);
    hideDuration = ThemeMotion.resolveDuration(endLayout.getContext(), R.attr.motionDurationShort3, 50);
    easing = ThemeMotion.resolveInterpolator(endLayout.getContext(), R.attr.motionEasingLinearInterpolator, Interpolators.LINEAR_INTERPOLATOR);
  }

  @Override
  public final void onFocusLost() {
    if (accessibilityManager.isTouchExplorationEnabled() && TextFields.isEditable(dropdown) && !editText.hasFocus()) {
      dropdown.dismissDropDown();
    }
    dropdown.post(new ActionRunnable2(3, this));
  }

  @Override
  public final int getIconContentDescriptionRes() {
    return R.string.exposed_dropdown_menu_content_description;
  }

  @Override
  public final int getIconDrawableRes() {
    return R.drawable.mtrl_dropdown_arrow;
  }

  @Override
  public final View.OnFocusChangeListener getFocusListener() {
    return focusListener;
  }

  @Override
  public final View.OnClickListener getClickListener() {
    return clickListener;
  }

  @Override
  public final CollectorAdapter getAccessibilityDelegate() {
    return accessibilityDelegate;
  }

  @Override
  public final boolean isValidIconState(int i) {
    return i != 0;
  }

  @Override
  public final boolean isEndIconCheckable() {
    return endIconCheckable;
  }

  @Override
  public final boolean isDropDownShown() {
    return dropDownShown;
  }

  @Override
  public final void setEditText(EditText editText) {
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
    if (!TextFields.isEditable(editText) && accessibilityManager.isTouchExplorationEnabled()) {
      Field field = ViewAttrsLoader.cachedField;
      this.editText.setImportantForAccessibility(2);
    }
    textInputLayout.setEndIconVisible(true);
  }

  @Override
  public final void initAccessibilityNodeInfo(NodeInfoHolder nodeInfoHolder) {
    if (!TextFields.isEditable(dropdown)) {
      nodeInfoHolder.setClassName(Spinner.class.getName());
    }
    AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoHolder.nodeInfo;
    if (accessibilityNodeInfo.isShowingHintText()) {
      accessibilityNodeInfo.setHintText(null);
    }
  }

  @Override
  @SuppressLint("WrongConstant")
  public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    if (accessibilityManager.isEnabled()) {
      boolean shouldToggle = false;
      if (!TextFields.isEditable(dropdown)) {
        if ((accessibilityEvent.getEventType() == 32768 || accessibilityEvent.getEventType() == 8) && dropDownShown && !dropdown.isPopupShowing()) {
          shouldToggle = true;
        }
        if (accessibilityEvent.getEventType() == 1 || shouldToggle) {
          toggleDropDown();
          dropDownTouched = true;
          lastTouchTime = System.currentTimeMillis();
        }
      }
    }
  }

  @Override
  public final void setUpListeners() {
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
    accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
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
