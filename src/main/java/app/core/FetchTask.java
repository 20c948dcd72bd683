/*
 * Wraps one cache read as a Callable so it can run on an executor. call passes the request's key
 * and suffix to the client's backend and returns its result as a plain Object.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FetchTask implements Callable {
    public final EncryptedCache client;
    public final EncryptedCache.Request request;

    public FetchTask(EncryptedCache client, EncryptedCache.Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final Object call() throws IOException {
        EncryptedCache.Request req = request;
        return client.backend.read(req.key, req.suffix);
    }
}
