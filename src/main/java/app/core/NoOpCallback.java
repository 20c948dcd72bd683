/*
 * A ViewPager2 page-change callback that ignores scroll-state, selection and scroll events, since
 * every override has an empty body.
 */
package app.core;

public final class NoOpCallback extends androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
   @Override
   public void onPageScrollStateChanged(int value) {
   }
   @Override
   public void onPageSelected(int value) {
   }
   @Override
   public void onPageScrolled(int first, float fraction, int second) {}
}
