/*
 * On call, writes one entry to the backend of an EncryptedCache and returns null. The request
 * supplies the key and the first suffix, and the payload supplies the second suffix.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class PersistCallable implements Callable {
    public final EncryptedCache target;
    public final EncryptedCache.Request request;
    public final EncryptedCache.Request payload;

    public PersistCallable(EncryptedCache store, EncryptedCache.Request request, EncryptedCache.Request payload) {
        this.target = store;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public final Object call() throws IOException {
        String rootEntryName = EncryptedCache.rootEntryName;
        EncryptedCache store = this.target;
        // getClass() here only forces a NullPointerException for a null target before the backend
        // is touched.
        store.getClass();
        EncryptedCache.Request request = this.request;
        store.backend.put(request.key, request.suffix, this.payload.suffix);
        return null;
    }
}
