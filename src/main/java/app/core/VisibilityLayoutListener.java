/*
 * Calls the callback with the stored view after each layout change, but only while that view is
 * VISIBLE. It ignores the changed view and all bounds, so a visible view can trigger the callback
 * on many layout passes.
 */
package app.core;

import android.view.View;

public final class VisibilityLayoutListener implements View.OnLayoutChangeListener {
   public final LayoutHost.LayoutCallback callback;
   public final View view;

   public VisibilityLayoutListener(LayoutHost.LayoutCallback callback, View view) {
      this.callback = callback;
      this.view = view;
   }

   @Override
   public final void onLayoutChange(View changedView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // Checks the stored view rather than changedView; the two differ only if this listener is
      // attached to another view.
      if (this.view.getVisibility() == View.VISIBLE) {
         this.callback.onViewVisible(this.view);
      }

   }
}
