package app.core;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request-signing token of one API host: fetched from the backend's signing-token route
 * (POST app-api/vm/signing/token, stubs/server's path: the app's is hidden; reply data token, lifetime),
 * cached, and fetched again once when the backend refuses a signed request with 401.
 * The token's signature key is the device key held by {@link #credentials}.
 */
public final class FontTokenClient {

    /** One signing token and its lifetime in seconds. */
    public static final class Token {
        public final String token;
        public final int lifetime;

        public Token(String token, int lifetime) {
            this.token = token;
            this.lifetime = lifetime;
        }
    }

    /** The time source of the signatures. */
    public interface Clock {
        long currentTimeMillis();
    }

    /** Signing clients by API host. */
    public static final ConcurrentHashMap<String, FontTokenClient> cache = new ConcurrentHashMap<>();

    public final HttpUrl origin;
    public final Object credentials;
    public final SecureRandom random = new SecureRandom();
    public final Clock tokenStore = System::currentTimeMillis;
    public Token cachedToken;

    public FontTokenClient(HttpUrl origin, KeyHolder credentials) {
        this.origin = origin;
        this.credentials = credentials;
    }

    /** Returns a copy of the request for this chain step, so tags added later stay on that step. */
    public static Request copyMatchingHeaders(Request request) {
        return request.newBuilder().build();
    }

    public static Request addRequestHeaders(Request request) {
        return request;
    }

    public static Request wrapRequest(Request request) {
        return copyMatchingHeaders(request);
    }

    public static Request unwrapRequest(Request request) {
        return request;
    }

    public final boolean isSameConfig(HttpUrl url) {
        return origin.scheme().equals(url.scheme()) && origin.host().equals(url.host()) && origin.port() == url.port();
    }

    /** Fetches a new token; returns null when it is cached, else the backend's failed reply. */
    public final Response fetchToken(Interceptor.Chain chain, Request request) throws IOException {
        Request tokenRequest = new Request.Builder()
                .url(origin.resolve("app-api/vm/signing/token"))
                .post(RequestBody.create(new byte[0], null))
                .build();
        Response response = chain.proceed(tokenRequest);
        if (!response.isSuccessful()) {
            return response;
        }
        try (ResponseBody body = response.body()) {
            JSONObject data = ResponseParser.extractData(body.string());
            cachedToken = new Token(data.getString("token"), data.getInt("lifetime"));
        } catch (JSONException e) {
            throw new IOException("signing token reply", e);
        }
        return null;
    }

    /** Sends the signed request; on a 401 fetches a new token once and sends it again. */
    public final Response executeWithRetry(Interceptor.Chain chain, Request request) throws IOException {
        Response response = chain.proceed(request);
        if (response.code() != 401) {
            return response;
        }
        response.close();
        synchronized (this) {
            Response failed = fetchToken(chain, request);
            if (failed != null) {
                return failed;
            }
        }
        return chain.proceed(request.newBuilder().tag(Token.class, cachedToken).build());
    }
}
