package app.core;

public final class PairedCloseable implements LocationUpdates.LocationSubscription {

   public final LocationUpdates.LocationSubscription first;
   public final LocationUpdates.LocationSubscription second;

   public PairedCloseable(final LocationUpdates.LocationSubscription a, final LocationUpdates.LocationSubscription b) {
      first = a;
      second = b;
   }

   @Override
   public final void close() throws Exception {
      first.close();
      second.close();
   }
}
