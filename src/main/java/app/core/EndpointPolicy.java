package app.core;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Rules ApiClient applies to the backend origin it is built for. */
public final class EndpointPolicy {
    public static final CookieJar EMPTY_COOKIE_JAR = CookieJar.NO_COOKIES;

    private EndpointPolicy() {
    }

    /** An origin is valid when it is a bare https origin: no user, query or fragment. */
    public static boolean isValidEndpoint(HttpUrl url) {
        return url != null
                && url.isHttps()
                && url.username().isEmpty() && url.password().isEmpty()
                && url.query() == null && url.fragment() == null;
    }

    /** Only a connection without TLS has no certificate to pin; valid origins are all https. */
    public static boolean isTrusted(HttpUrl url) {
        return !url.isHttps();
    }

    /** The "path?query" part of a URL as a route entry spells it. */
    public static String pathAndQuery(HttpUrl url) {
        String query = url.encodedQuery();
        return query == null ? url.encodedPath() : url.encodedPath() + '?' + query;
    }
}
