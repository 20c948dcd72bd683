package app.core;

public final class PairedCloseable implements LocationProvider.LocationSubscription {

   public final LocationProvider.LocationSubscription first;
   public final LocationProvider.LocationSubscription second;

   public PairedCloseable(final LocationProvider.LocationSubscription a, final LocationProvider.LocationSubscription b) {
      first = a;
      second = b;
   }

   @Override
   public final void close() throws Exception {
      first.close();
      second.close();
   }
}
