/*
 * Intercepts OkHttp requests and, for URLs under a decoded prefix, attaches a font token held by
 * the shared FontTokenClient. Headers are first copied and extended. Requests outside the prefix
 * go straight through. Under the prefix, the token is fetched under the client's lock when none is
 * cached or the request asks for a refresh. Otherwise the cached token is tagged on and sent
 * through executeWithRetry.
 */
package app.core;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class CacheInterceptor implements Interceptor {
    public final FontTokenClient store;

    public CacheInterceptor(FontTokenClient store) {
        this.store = store;
    }

    @Override
    public final Response intercept(Chain interceptorChain) throws IOException {
        String prefix = StringDecoder.decode(new byte[0], new byte[0]);
        FontTokenClient fontTokenClient = this.store;
        // Header copying and adding happen before the prefix test, so pass-through requests carry
        // them too.
        Request request = FontTokenClient.addRequestHeaders(FontTokenClient.copyMatchingHeaders(interceptorChain.request()));
        if (!request.url().toString().startsWith(prefix)) {
            return interceptorChain.proceed(request);
        }
        // Locking on the client lets only one request at a time fetch and replace cachedToken.
        synchronized (fontTokenClient) {
            SignatureProvider signature = request.tag(SignatureProvider.class);
            if (fontTokenClient.cachedToken == null || (signature != null && signature.options.refresh)) {
                Response response = fontTokenClient.fetchToken(interceptorChain, request);
                // A non-null response is returned as is, with its request tagged by the fetch
                // result. A null response falls through to the normal retry path.
                if (response != null) {
                    Response.Builder responseBuilder = response.newBuilder();
                    Request.Builder requestBuilder = request.newBuilder();
                    requestBuilder.tag(SignatureProvider.Result.class, SignatureProvider.Result.of(response));
                    responseBuilder.request(requestBuilder.build());
                    return responseBuilder.build();
                }
            }
        }
        Request.Builder requestBuilder = request.newBuilder();
        // This reads cachedToken outside the lock, so it sees whatever the last fetch stored.
        requestBuilder.tag(FontTokenClient.Token.class, fontTokenClient.cachedToken);
        return fontTokenClient.executeWithRetry(interceptorChain, requestBuilder.build());
    }

}
