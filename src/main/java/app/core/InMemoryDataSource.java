/*
 * Answers lookups from a map of byte arrays keyed by UUID, parsing the request data as a UUID and
 * ignoring type. A bad UUID gives failure code 2, a null or closed map gives unavailable, and an
 * unknown key gives notFound.
 */
package app.core;

import java.util.Map;
import java.util.UUID;

public final class InMemoryDataSource extends ResponseDecoder {
   public volatile Map<UUID, byte[]> blobs;

   public InMemoryDataSource(Decoder.Track[] tracks) {
      super(tracks);
   }

   @Override
   public final void close() {
      synchronized(this) {
         this.blobs = null;
      }
   }

   @Override
   public final Response decodeSupported(int type, byte[] data) {
      UUID uuid;
      try {
         uuid = UuidCodec.parseUuid(data);
      } catch (IllegalArgumentException e) {
         return Response.failure(2);
      }
      // The volatile field is read once into a local, so a concurrent close cannot null it between
      // the check and the get.
      Map<UUID, byte[]> blobs = this.blobs;
      if (blobs == null) {
         return Response.unavailable();
      }
      byte[] blob = blobs.get(uuid);
      return blob == null ? Response.notFound() : Response.success(blob);
   }
}
