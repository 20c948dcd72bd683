/*
 * Represents one listener registration on a PlatformLocationSource's LocationManager and undoes it
 * on close. close locks the owner, so it runs one at a time with other code locking that owner.
 * The closed flag makes repeated calls do nothing.
 */
package app.core;

import android.location.LocationListener;

public final class LocationUpdateHandle implements LocationProvider.LocationSubscription {
   public boolean closed;
   public final LocationListener listener;
   public final PlatformLocationSource owner;

   public LocationUpdateHandle(PlatformLocationSource owner, LocationCallback listener) {
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public final void close() {
      synchronized(this.owner) {
         if (!this.closed) {
            this.closed = true;
            try {
               this.owner.locationManager.removeUpdates(this.listener);
            } catch (RuntimeException e) {
               StringDecoder.decode(new byte[]{}, new byte[]{});
               StringDecoder.decode(new byte[]{}, new byte[]{});
            }

            PlatformLocationSource owner = this.owner;
            // Clears the owner's subscription only if it still points at this handle, so closing
            // an older handle leaves a newer one in place.
            if (owner.subscription == this) {
               owner.subscription = null;
            }

            return;
         }
      }
   }
}
