package app.core;

public final class NoOpCallback extends Callbacks2.Callback {
   @Override
   public void onStateChanged(int value) {
   }
   @Override
   public void onSelected(int value) {
   }
   @Override
   public void onScrolled(float fraction, int first, int second) {}
}
