/*
 * Clears focus from the wrapped view and, if the view keeps focus anyway, moves it forward from
 * the content view.
 */
package app.core;

import android.view.View;

public final class FocusClearer extends Callbacks2.Callback {

  public final Callbacks2 view;

  public FocusClearer(Callbacks2 view) {
    super();
    this.view = view;
  }

  @Override
  public final void resetFocus(int position) {
    var view = this.view;
    view.clearFocus();
    // Clearing did not take; hand focus to the inner view instead.
    if (view.hasFocus()) view.contentView.requestFocus(View.FOCUS_FORWARD);
  }

}
