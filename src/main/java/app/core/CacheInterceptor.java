package app.core;

import java.io.IOException;

public final class CacheInterceptor implements Interceptor {
    public final FontTokenClient store;

    public CacheInterceptor(FontTokenClient store) {
        this.store = store;
    }

    @Override
    public final HttpResponse intercept(InterceptorChain interceptorChain) throws IOException {
        String prefix = StringDecoder.decode(new byte[0], new byte[0]);
        FontTokenClient fontTokenClient = this.store;
        HttpRequest request = FontTokenClient.addRequestHeaders(FontTokenClient.copyMatchingHeaders(interceptorChain.request));
        if (!request.url.asString().startsWith(prefix)) {
            return interceptorChain.proceed(request);
        }
        synchronized (fontTokenClient) {
            SignatureProvider signature = SignatureProvider.class.cast(request.tags.get(SignatureProvider.class));
            if (fontTokenClient.cachedToken == null || (signature != null && signature.options.refresh)) {
                HttpResponse response = fontTokenClient.fetchToken(interceptorChain, request);
                if (response != null) {
                    HttpResponse.Builder responseBuilder = response.newBuilder();
                    HttpRequest.Builder requestBuilder = request.newBuilder();
                    requestBuilder.tag(SignatureProvider.Result.class, SignatureProvider.Result.of(response));
                    responseBuilder.request = requestBuilder.build();
                    return responseBuilder.build();
                }
            }
        }
        HttpRequest.Builder requestBuilder = request.newBuilder();
        requestBuilder.tag(FontTokenClient.Token.class, fontTokenClient.cachedToken);
        return fontTokenClient.executeWithRetry(interceptorChain, requestBuilder.build());
    }

}
