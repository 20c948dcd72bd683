package app.core;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Forwards all-caps and auto-size flags for a {@link TextView} to its text helper.
 */
public final class AllCapsHelper {

  public final TextView textView;

  public final TextHelper helper;

  public AllCapsHelper(TextView textView) {
    this.textView = textView;
    this.helper = new TextHelper(textView);
  }

  public void setAllCaps(boolean allCaps) {
    helper.impl.setAllCaps(allCaps);
  }

  public void setAutoSize(boolean autoSize) {
    helper.impl.setAutoSize(autoSize);
  }

  public void applyAttributes(AttributeSet attrs, int defStyleRes) {
    TypedArray arr =
        textView
            .getContext()
            .obtainStyledAttributes(attrs, StyleableIds.EXTRA_EMPTY_ATTRS_A, defStyleRes, 0);
    boolean allSet = false;
    try {
          allSet =
              arr.hasValue(14)
                  ? arr.getBoolean(14, true)
                  : true;
    } finally {
      arr.recycle();
    }
    setAutoSize(allSet);
  }
}
