/*
 * Restricts every outgoing HTTP call to one configured endpoint and to a fixed list of allowed
 * method-and-path routes, then adds credentials and caps the size of responses. The constructor
 * normalises the route entries into the pins set and into three per-route policy maps (auth type,
 * challenge kind, auth mode), and builds one OkHttpClient around them. newCall and AuthInterceptor
 * both run checkRequest, which finds the route through findMatchingPin and then checks the query
 * according to that route's challenge kind. AuthInterceptor uses the same route key to choose
 * which credential headers to add. ResponseBodyInterceptor runs last among the network
 * interceptors, so it sees the raw network response first and replaces its body with a bounded
 * in-memory copy.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okio.Buffer;
import okio.Source;

/**
 * Acts as a Call.Factory, so callers get calls from newCall instead of from the client directly,
 * and every request passes checkRequest before a call exists.
 */
public final class ApiClient implements Call.Factory {

    /**
     * MODERN_TLS restricted to TLS 1.3 alone; it is installed only on the pinned path of the
     * constructor, so hosts that get pinning also refuse older protocol versions.
     */
    public static final ConnectionSpec modernTlsSpec;

    static {
        ConnectionSpec.Builder builder;
        builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        builder.tlsVersions(TlsVersion.TLS_1_3);
        modernTlsSpec = builder.build();
    }

    public final HttpUrl endpoint;
    /**
     * Normalised "METHOD path" route entries with the method in upper case; findMatchingPin
     * matches requests against these, and the three policy maps below use the same strings as
     * keys.
     */
    public final Set<String> pins;
    /**
     * Like the two maps that follow, this is an unmodifiable copy keyed by the normalised route
     * strings in pins, so lookups by a findMatchingPin result always use the same key form.
     */
    public final Map<String, CacheHeader.AuthType> authTypes;
    public final Map<String, CacheHeader.ChallengeKind> challengeKinds;
    public final Map<String, CacheHeader.AuthMode> authModes;
    /**
     * Supplies the fixed token header value and the tokenSupplier, which AuthInterceptor and
     * TrackedCall read on each request.
     */
    public final Authenticator credentials;
    /**
     * Built once in the constructor and shared by every call that newCall creates, including the
     * ones wrapped in TrackedCall.
     */
    public final OkHttpClient client;

    /**
     * Validates all inputs up front and throws IllegalArgumentException on the first problem, so a
     * constructed instance always has a non-empty route set and a non-empty list of TLS pins.
     */
    public ApiClient(HttpUrl endpoint,
                          Collection<CacheHeader> headers,
                          Authenticator credentials,
                          List<String> modernTlsPins) {

        // A null or empty header collection is rejected before anything else, because the route
        // set and all three maps are derived from it.
        if (headers == null || headers.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }

        Set<String> headerNames;
        headerNames = new LinkedHashSet<>();
        {
            // Collects the names in input order; a null element or a repeated name stops
            // construction, so each name appears exactly once as a map key.
            for (CacheHeader h : headers) {
                if (h == null || !headerNames.add(h.name())) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }
            }
        }

        // The three maps are first keyed by the raw names; the loop after the comment below moves
        // each value to its normalised key.
        Map<String, CacheHeader.AuthType> authTypes;
        authTypes = new LinkedHashMap<>();
        {
            for (CacheHeader h : headers) {
                if (h != null) {
                    authTypes.put(h.name(), h.authType);
                }
            }
        }

        Map<String, CacheHeader.AuthMode> authModes;
        authModes = new LinkedHashMap<>();
        {
            for (CacheHeader h : headers) {
                if (h != null) {
                    authModes.put(h.name(), h.authMode);
                }
            }
        }

        Map<String, CacheHeader.ChallengeKind> challengeKinds;
        challengeKinds = new LinkedHashMap<>();
        {
            for (CacheHeader h : headers) {
                if (h != null) {
                    challengeKinds.put(h.name(), h.challengeKind);
                }
            }
        }

        OkHttpClient.Builder clientBuilder;
        clientBuilder = new OkHttpClient.Builder();

        // The lookup is keyed by host, so every client for the same host shares one
        // FontTokenClient; if DispatchFunction yields null, Map.computeIfAbsent records nothing
        // and returns null, and the token interceptors are then left out.
        FontTokenClient fontTokenClient;
        fontTokenClient = FontTokenClient.cache.computeIfAbsent(endpoint.host(),
                new DispatchFunction(1, endpoint));

        // The endpoint is assigned only after EndpointPolicy accepts it, so checkRequest always
        // compares requests against an endpoint that passed this check.
        if (!EndpointPolicy.isValidEndpoint(endpoint)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }

        this.endpoint = endpoint;

        if (headerNames.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }

        /*
         * Each entry must be "METHOD path" with exactly one space;
         * the method part is normalized to upper case, in the route set and in the kind,
         * auth-type and auth-mode maps alike.
         */
        Set<String> frozenPins;
        frozenPins = new HashSet<>();
        {
            for (String pin : headerNames) {

                if (pin == null) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }

                int sp;
                sp = pin.indexOf(' ');
                // Requires exactly one space that is neither the first nor the last character; for
                // example "GET /a" passes, while " /a", "GET " and "GET /a b" are rejected.
                if (sp <= 0 || sp == pin.length() - 1 || pin.indexOf(' ', sp + 1) >= 0) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }

                String algo;
                algo = pin.substring(0, sp).toUpperCase(Locale.US);
                String value;
                value = pin.substring(sp + 1);

                // The path part must start with a fixed prefix and must contain neither of two
                // fixed substrings; any one failure rejects the whole configuration.
                if (!value.startsWith(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                        || value.contains(StringDecoder.decode(new byte[]{},
                         new byte[]{}))
                        || value.contains(StringDecoder.decode(new byte[]{},
                         new byte[]{}))) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }

                // Rekeys each map entry from the raw form to the normalised one, so "get /a"
                // becomes "GET /a"; two entries that differ only in method case collapse into a
                // single key in pins and in all three maps.
                frozenPins.add(algo + ' ' + value);
                authTypes.put(algo + ' ' + value, authTypes.remove(pin));
                authModes.put(algo + ' ' + value, authModes.remove(pin));
                challengeKinds.put(algo + ' ' + value, challengeKinds.remove(pin));
            }
        }

        // All the maps are copied into fresh LinkedHashMaps before wrapping, so later changes to
        // the local working maps cannot show through the public fields.
        this.pins = Collections.unmodifiableSet(frozenPins);

        this.authTypes = Collections.unmodifiableMap(
                new LinkedHashMap<>(authTypes));

        this.challengeKinds = Collections.unmodifiableMap(
                new LinkedHashMap<>(challengeKinds));

        this.authModes = Collections.unmodifiableMap(
                new LinkedHashMap<>(authModes));

        StringDecoder.decode(new byte[]{},
                 new byte[]{});

        this.credentials = credentials;

        // At least one TLS pin is required even though pins are used only when
        // EndpointPolicy.isTrusted returns false.
        if (modernTlsPins == null || modernTlsPins.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }

        List<String> frozenTlsPins;
        frozenTlsPins = new ArrayList<>();
        {
            // Each pin must be non-null, start with a fixed prefix, and be longer than that
            // prefix, so a pin made of the prefix alone is rejected.
            for (String p : modernTlsPins) {
                if (p == null || !p.startsWith(StringDecoder.decode(new byte[]{},
                         new byte[]{}))
                        || p.length() <= StringDecoder.decode(new byte[]{},
                         new byte[]{}).length()) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }
                frozenTlsPins.add(p);
            }
        }
        frozenTlsPins = Collections.unmodifiableList(frozenTlsPins);

        Proxy noProxy;
        noProxy = Proxy.NO_PROXY;
        // No proxy and an empty cookie jar mean nothing outside this class can reroute the traffic
        // or add state to it.
        clientBuilder.proxy(noProxy);

        clientBuilder.cookieJar(EndpointPolicy.EMPTY_COOKIE_JAR);

        // With redirects and retries turned off, a 3xx response goes back to the caller unchanged;
        // it is never followed to a URL that checkRequest has not seen.
        clientBuilder.followRedirects(false);
        clientBuilder.followSslRedirects(false);
        clientBuilder.retryOnConnectionFailure(false);

        TimeUnit seconds;
        seconds = TimeUnit.SECONDS;

        // Connect, read and write each time out after 15 seconds; the 30-second ping interval only
        // has an effect on HTTP/2 and WebSocket connections.
        clientBuilder.connectTimeout(15, seconds);
        clientBuilder.readTimeout(15, seconds);

        clientBuilder.writeTimeout(15, seconds);

        clientBuilder.pingInterval(30, seconds);

        // When isTrusted returns false, connections to this host must present one of the
        // configured pins and must use TLS 1.3 through modernTlsSpec; otherwise OkHttp's default
        // connection specs apply and no pinning is set.
        if (!EndpointPolicy.isTrusted(this.endpoint)) {
            CertificatePinner.Builder pinBuilder;
            pinBuilder = new CertificatePinner.Builder();
            // Every pin is registered for the endpoint's exact host, so any one matching
            // certificate in the chain satisfies the pinner.
            for (String p : frozenTlsPins) {
                String host;
                host = this.endpoint.host();
                Intrinsics.checkNotNullParameter(host, "pattern");
                pinBuilder.add(host, p);
            }

            CertificatePinner pinner;
            pinner = pinBuilder.build();
            clientBuilder.certificatePinner(pinner);

            List<ConnectionSpec> specs;
            specs = Collections.singletonList(modernTlsSpec);
            Intrinsics.checkNotNullParameter(specs, "connectionSpecs");
            clientBuilder.connectionSpecs(specs);
        }

        // OkHttp runs application interceptors in the order they are added, so AuthInterceptor
        // checks and rewrites the request before CacheInterceptor sees it.
        AuthInterceptor authInterceptor;
        authInterceptor = new AuthInterceptor();
        {
            clientBuilder.interceptors().add(authInterceptor);
            List<Interceptor> nws;
            nws = clientBuilder.networkInterceptors();
            // Both token interceptors depend on the shared FontTokenClient, so they are added
            // together or not at all.
            if (fontTokenClient != null) {
                clientBuilder.interceptors().add(new CacheInterceptor(fontTokenClient));
                nws.add(new SignedRequestInterceptor(fontTokenClient));
            }
            // Added last, so it is the innermost network interceptor: it caps and decodes the body
            // before SignedRequestInterceptor gets the response.
            nws.add(new ResponseBodyInterceptor());
        }

        this.client = clientBuilder.build();
    }

    /**
     * Accepts only an encoded query that fully matches a fixed pattern and whose characters from
     * index 3 onward parse as a long; for example, a suffix of 9223372036854775808 overflows and
     * is rejected even if the pattern allows it.
     */
    public static void checkNumericSuffix(HttpUrl http) {
        String h;
        h = http.encodedQuery();
        if (h == null || !h.matches(StringDecoder.decode(new byte[]{},
                 new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
        try {
            Long.parseLong(h.substring(3));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}), e);
        }
    }

    /**
     * Applies the same two checks as checkNumericSuffix; the only difference is that the parse
     * failure is thrown without its cause.
     */
    public static void checkNumericSuffixQuietly(HttpUrl http) {
        String h;
        h = http.encodedQuery();
        if (h == null || !h.matches(StringDecoder.decode(new byte[]{},
                 new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
        try {
            Long.parseLong(h.substring(3));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
    }

    /**
     * When strict is false, a request that carries one particular named parameter is rejected
     * outright; when strict is true, that parameter is allowed.
     */
    public static void checkIntegerParam(HttpUrl http,
                                          boolean strict) {
        String h;
        h = http.encodedQuery();
        if (h == null || !h.matches(StringDecoder.decode(new byte[]{},
                 new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
        if (!strict
                && http.queryParameter(StringDecoder.decode(new byte[]{},
                 new byte[]{})) != null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
        // A missing parameter passes null to Integer.parseInt, which throws NumberFormatException,
        // so it is rejected the same way as a non-numeric value or one above 2147483647.
        try {
            Integer.parseInt(
                    http.queryParameter(StringDecoder.decode(new byte[]{},
                            new byte[]{})));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
    }

    /*
     * Returns the registered "METHOD path" entry that matches the given one,
     * either exactly or through its {placeholder} segments, or null.
     */
    public final String findMatchingPin(String id) {

        // Counts the capture groups added for the current candidate; it is reset to zero whenever
        // a candidate is abandoned, so the group check later only looks at that candidate's
        // groups.
        int count2;
        count2 = 0;

        Set<String> keys;
        keys = this.pins;
        // An exact match returns at once without any regex work; the template search below runs
        // only for ids that are not listed literally.
        if (keys.contains(id)) {
            return id;
        }

        // pins is backed by a HashSet, so when more than one template matches an id, which one is
        // returned is not defined by insertion order.
        for (String b : keys) {

            int sp;
            sp = b.indexOf(' ');
            if (sp <= 0) {
                continue;
            }

            // The space in id must sit at the same index as in the template, which means the
            // methods have the same length; an id with no space gives -1 and never matches.
            if (id.indexOf(' ') != sp) {
                continue;
            }

            if (!b.substring(0, sp).equals(id.substring(0, sp))) {
                continue;
            }

            String tail;
            tail = b.substring(sp + 1);

            StringBuilder pattern;
            pattern = new StringBuilder(StringDecoder.decode(new byte[]{},
                     new byte[]{}));

            int i;
            i = 0;
            boolean present;
            present = false;

            // Builds a regex from the template's path, quoting literal text and replacing each
            // {name} with a fixed fragment; for "/a/{p}/b" the result is the opening fragment,
            // quoted "/a/", p's fragment, quoted "/b", then the closing fragment.
            while (i < tail.length()) {

                int open;
                // When no placeholder remains, the rest is appended literally and present keeps
                // its value from the last placeholder; a template with no placeholder at all
                // leaves present false and is skipped, since the exact lookup already failed.
                open = tail.indexOf('{', i);
                if (open < 0) {
                    pattern.append(Pattern.quote(tail.substring(i)));
                    break;
                }

                int close;
                close = tail.indexOf('}', open + 1);
                // An empty "{}" or an unclosed brace makes the whole template unusable instead of
                // being treated as literal text.
                if (close <= open + 1) {
                    present = false;
                    break;
                }

                pattern.append(Pattern.quote(tail.substring(i, open)));

                String param;
                param = tail.substring(open + 1, close);

                // Only seven placeholder names are accepted; any other name causes the template to
                // be skipped.
                if (!StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        && !StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        && !StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        && !StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        && !StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        && !StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        && !StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)) {
                    present = false;
                    break;
                }

                // Four of the allowed names become capture groups whose text must later parse as a
                // long; the other three get a fragment whose text is not checked afterwards.
                boolean capture;
                capture = StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        || StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        || StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param)
                        || StringDecoder.decode(new byte[]{},
                         new byte[]{}).equals(param);

                pattern.append(capture
                        ? StringDecoder.decode(new byte[]{},
                         new byte[]{})
                        : StringDecoder.decode(new byte[]{},
                         new byte[]{}));

                if (capture) {
                    count2++;
                }

                present = true;

                i = close + 1;
            }

            if (!present) {
                count2 = 0;
                continue;
            }

            // Matching is done against everything after the space in id, which for checkRequest
            // includes the query string from pathAndQuery.
            pattern.append(StringDecoder.decode(new byte[]{},
                     new byte[]{}));

            Matcher m;
            m = Pattern.compile(pattern.toString())
                    .matcher(id.substring(sp + 1));

            if (!m.matches()) {
                count2 = 0;
                continue;
            }

            boolean ok;
            ok = true;

            // Groups are numbered by capture order, so groups 1 through count2 are exactly the
            // ones added for capturing placeholders; a captured value that overflows a long
            // rejects this template.
            for (int g = 1; g <= count2; g++) {
                try {
                    Long.parseLong(m.group(g));
                } catch (NumberFormatException e) {
                    ok = false;
                    break;
                }
            }

            if (ok) {
                return b;
            }

            count2 = 0;
        }

        // Returning null tells checkRequest that the route is not allowed.
        return null;
    }

    @Override
    public final Call newCall(Request req) {

        // The request is checked before any call object exists, so a disallowed request throws
        // here rather than failing once the call is executed.
        checkRequest(req);

        ActivityDispatcher dispatcher;
        // A dispatcher registered for this host makes the call tracked; the AsyncCheck records the
        // dispatcher's sequence value as it is at this moment.
        dispatcher = ActivityDispatcher.pendingRegistry.get(endpoint.host());

        AsyncCheck tracker;

        if (dispatcher == null) {
            tracker = null;
        } else {
            tracker = new AsyncCheck(
                    dispatcher, dispatcher.sequence.get());
        }

        OkHttpClient delegate;
        delegate = this.client;

        Call call;
        if (tracker == null) {
            call = delegate.newCall(req);
        } else {
            // TrackedCall receives the same shared client, so the interceptors configured in the
            // constructor still apply to it.
            call = new TrackedCall(delegate, req, credentials.tokenSupplier, tracker);
        }

        return call;
    }

    public final void checkRequest(Request request) {

        HttpUrl http;
        http = request.url();

        // Scheme, host and port must all equal the endpoint's; this covers both explicit and
        // default ports, because HttpUrl.port() returns the effective port.
        if (!http.scheme().equals(endpoint.scheme())
                || !http.host().equals(endpoint.host())
                || http.port() != endpoint.port()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }

        // The id has the same "METHOD path" form as the normalised route entries, so a lowercase
        // method such as "get" still matches "GET".
        String id;
        id = request.method().toUpperCase(Locale.US)
                + ' '
                + EndpointPolicy.pathAndQuery(http);

        String pin;
        pin = findMatchingPin(id);

        if (pin == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
        // The route's challenge kind decides the query rules below, and every branch either
        // returns or throws.
        CacheHeader.ChallengeKind kind;
        kind = challengeKinds.get(pin);

        // A URL fragment is rejected for every route, whatever its kind.
        if (http.fragment() != null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
        int qp;
        qp = http.querySize();

        if (kind == CacheHeader.ChallengeKind.NONE) {

            // NONE accepts exactly one query parameter, which must be the expected name with a
            // non-empty value of at most 512 characters; for example, a 600-character value, or a
            // second parameter, ends at one of the throws.
            if (qp == 1
                    && http.queryParameter(StringDecoder.decode(new byte[]{},
                    new byte[]{})) != null
                    && !http.queryParameter(StringDecoder.decode(new byte[]{},
                    new byte[]{})).isEmpty()) {

                String expectedName;
                expectedName = StringDecoder.decode(new byte[]{},
                         new byte[]{});

                if (http.querySize() == 0) {
                    throw new IndexOutOfBoundsException();
                }

                String firstName;
                firstName = http.queryParameterName(0);
                Intrinsics.checkNotNull(firstName);

                if (expectedName.equals(firstName)) {

                    int length;
                    length = http.queryParameter(StringDecoder.decode(new byte[]{},
                             new byte[]{})).length();

                    if (length <= 512) {
                        return;
                    }

                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }
            }

            // Reached by every NONE request that fails one of the conditions above, including a
            // request with no query at all.
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }

        if (kind == CacheHeader.ChallengeKind.TWO_PARAMS) {

            // Exactly two parameters, and each of two named parameters must equal its fixed value.
            if (qp != 2
                    || !StringDecoder.decode(new byte[]{},
                     new byte[]{})
                    .equals(http.queryParameter(StringDecoder.decode(new byte[]{},
                    new byte[]{})))
                    || !StringDecoder.decode(new byte[]{},
                     new byte[]{})
                    .equals(
                            http.queryParameter(StringDecoder.decode(new byte[]{},
                            new byte[]{})))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                         new byte[]{}));
            }

            return;
        }

        if (kind == CacheHeader.ChallengeKind.NUMBERED) {

            // Exactly two parameters: one must equal a fixed value, and the other is checked as a
            // number below.
            if (qp != 2
                    || !StringDecoder.decode(new byte[]{},
                     new byte[]{})
                    .equals(
                            http.queryParameter(StringDecoder.decode(new byte[]{},
                            new byte[]{})))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                         new byte[]{}));
            }

            String r;
            r = http.queryParameter(StringDecoder.decode(new byte[]{},
                     new byte[]{}));

            if (r == null
                    || !r.matches(StringDecoder.decode(new byte[]{},
                             new byte[]{}))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                         new byte[]{}));
            }

            // Beyond the pattern match, the value must lie between 1 and 10 inclusive; "7" passes,
            // while "0" or "11" is rejected even if the pattern allows it.
            try {
                int n;
                n = Integer.parseInt(r);
                if (n < 1 || n > 10) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                         new byte[]{}), e);
            }

            return;
        }

        // Both timestamp kinds use the same numeric-suffix check.
        if (kind == CacheHeader.ChallengeKind.TIMESTAMP) {
            checkNumericSuffix(http);
            return;
        }

        if (kind == CacheHeader.ChallengeKind.TIMESTAMP_ALT) {
            checkNumericSuffix(http);
            return;
        }

        if (kind == CacheHeader.ChallengeKind.NUMERIC
                || kind == CacheHeader.ChallengeKind.NUMERIC_ALT) {

            // Only NUMERIC runs checkIntegerParam in strict mode; NUMERIC_ALT also rejects
            // requests that carry the extra named parameter.
            checkIntegerParam(http, kind == CacheHeader.ChallengeKind.NUMERIC);

            return;
        }

        if (kind == CacheHeader.ChallengeKind.FLAGGED) {
            checkNumericSuffixQuietly(http);
            return;
        }

        // Routes of any other kind must have no query at all.
        if (http.query() != null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                     new byte[]{}));
        }
    }

    /**
     * Inner class so it can reach checkRequest, findMatchingPin, the policy maps and credentials
     * of the enclosing client.
     */
    public final class AuthInterceptor implements Interceptor {
        @Override
        public final Response intercept(Chain realChain) throws IOException {
            final Request request;
            request = realChain.request();
            // Runs the check again because an interceptor chain may be entered without going
            // through newCall.
            checkRequest(request);

            Request.Builder builder;
            // Strips five headers the caller might have set and forces one fixed header, so these
            // values always come from this interceptor.
            builder = request.newBuilder();
            String firstRemoved;
            firstRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});
            builder.removeHeader(firstRemoved);
            String secondRemoved;
            secondRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});
            builder.removeHeader(secondRemoved);
            String thirdRemoved;
            thirdRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});
            builder.removeHeader(thirdRemoved);
            String fourthRemoved;
            fourthRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});
            builder.removeHeader(fourthRemoved);
            String fifthRemoved;
            fifthRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});
            builder.removeHeader(fifthRemoved);
            String addedHeader;
            addedHeader = StringDecoder.decode(new byte[]{},
                     new byte[]{});
            builder.header(addedHeader,
                    StringDecoder.decode(new byte[]{},
                     new byte[]{}));

            // The token header is set on a fresh builder from the stripped request;
            // credentials.token is read on every request, so a changed token is picked up without
            // rebuilding the client.
            Request.Builder authBuilder;
            authBuilder = builder.build().newBuilder();

            String tokenHeader;
            tokenHeader = StringDecoder.decode(new byte[]{},
                     new byte[]{});

            Authenticator credit;
            credit = credentials;

            String token;
            token = credit.token;

            authBuilder.header(tokenHeader, token);

            Request authRequest;
            authRequest = authBuilder.build();

            // checkRequest has already passed, so findMatchingPin returns a listed route here and
            // the map lookups use a valid key.
            String id;
            id = request.method().toUpperCase(Locale.US)
                    + ' '
                    + EndpointPolicy.pathAndQuery(request.url());

            String pin;
            pin = findMatchingPin(id);

            CacheHeader.AuthType at;
            at = authTypes.get(pin);

            // PROMPT needs a non-blank supplier token and fails with ProtocolException otherwise;
            // OPTIONAL adds the header only when a non-blank token exists and continues quietly
            // without one.
            if (at == CacheHeader.AuthType.PROMPT
                    || at == CacheHeader.AuthType.OPTIONAL) {

                String t;
                t = credit.tokenSupplier.get();

                if (at == CacheHeader.AuthType.PROMPT
                        && (t == null || t.trim().isEmpty())) {
                    throw new ProtocolException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }

                if (t != null && !t.trim().isEmpty()) {
                    authBuilder = authRequest.newBuilder();

                    String supplierHeader;
                    supplierHeader = StringDecoder.decode(new byte[]{},
                             new byte[]{});

                    String valuePrefix;
                    valuePrefix = StringDecoder.decode(new byte[]{},
                             new byte[]{});

                    // The header value is the prefix followed by the token exactly as supplied;
                    // trim() is used only to test for blank input, so surrounding spaces are sent.
                    authBuilder.header(supplierHeader, valuePrefix.concat(t));

                    authRequest = authBuilder.build();
                }
            }

            CacheHeader.AuthMode ax;
            ax = authModes.get(pin);

            // For PRESENT routes the caller must provide a specific header, which is checked here
            // before another header is copied onto the outgoing request.
            if (ax == CacheHeader.AuthMode.PRESENT) {

                String checkedHeader;
                checkedHeader = StringDecoder.decode(new byte[]{},
                         new byte[]{});

                List<String> vals;
                // Reads from the caller's original request, not the stripped copy, so a header
                // removed above can still be checked here.
                vals = request.headers(checkedHeader);

                // Zero values or more than one value both fail, so the header must appear exactly
                // once.
                if (vals.size() != 1) {
                    throw new ProtocolException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }

                String headerValue;
                headerValue = vals.get(0);

                if (headerValue == null || !headerValue.matches(StringDecoder.decode(new byte[]{},
                         new byte[]{}))) {
                    throw new ProtocolException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }

                authBuilder = authRequest.newBuilder();

                String copiedHeader;
                copiedHeader = StringDecoder.decode(new byte[]{},
                         new byte[]{});

                String sourceHeader;
                sourceHeader = StringDecoder.decode(new byte[]{},
                         new byte[]{});

                // The copied value also comes from the original request, taking its last value if
                // the header repeats.
                String value;
                value = request.header(sourceHeader);

                authBuilder.header(copiedHeader, value);
                authRequest = authBuilder.build();
            }

            return realChain.proceed(authRequest);
        }
    }

    /*
     * Reads the whole response body under a size limit, decompressing it
     * when the response declares an encoding.
     */
    public static final class ResponseBodyInterceptor implements Interceptor {
        @Override
        public final Response intercept(Chain chain) throws IOException {

            Request request;
            request = chain.request();

            Response response;
            // The request goes to the network first; every check below applies to the response
            // that comes back.
            response = chain.proceed(request);

            // Only 503 responses lose this one header; all other status codes keep it.
            if (response.code() == 503) {
                Response.Builder sb;
                sb = response.newBuilder();

                String removedHeader;
                removedHeader = StringDecoder.decode(new byte[]{},
                         new byte[]{});

                sb.removeHeader(removedHeader);
                response = sb.build();
            }

            ResponseBody body;
            body = response.body();
            if (body == null) {
                return response;
            }

            long maxLen;

            boolean largeLimit;

            // One method together with a path pattern allows up to 64 MiB (67,108,864 bytes);
            // everything else is capped at 512 KiB (524,288 bytes).
            largeLimit = StringDecoder.decode(new byte[]{},
                     new byte[]{}).equals(request.method())
                    && EndpointPolicy.pathAndQuery(request.url())
                    .matches(StringDecoder.decode(new byte[]{},
                             new byte[]{}));

            if (largeLimit) {
                maxLen = 64 * 1024 * 1024L;
            } else {
                maxLen = 1024 * 512L;
            }

            String name;
            name = StringDecoder.decode(new byte[]{},
                     new byte[]{});

            String h;
            h = response.header(name);
            // If the encoding header is present, its trimmed lowercase value must equal the single
            // accepted encoding; anything else closes the body and fails with ProtocolException.
            if (h != null) {
                h = h.trim().toLowerCase(Locale.US);
                if (!h.equals(StringDecoder.decode(new byte[]{},
                         new byte[]{}))) {
                    body.close();
                    throw new ProtocolException(StringDecoder.decode(new byte[]{},
                             new byte[]{}));
                }
            }

            long len;

            // A declared length over the limit fails before any reading starts; an unknown length,
            // reported as -1, passes here and is bounded by the read loop instead.
            if (body.contentLength() > maxLen) {
                body.close();
                throw new IOException(StringDecoder.decode(new byte[]{},
                         new byte[]{}));
            }

            byte[] rawBytes;

            try {
                Source s1;
                s1 = body.source();
                Buffer b1;
                b1 = new Buffer();
                long n1;
                n1 = 0;

                // Reads in 8192-byte chunks and counts the total, so a body with no declared
                // length still fails soon after it passes the limit, holding at most one extra
                // chunk beyond it.
                while (true) {
                    long r;
                    r = s1.read(b1, 8192);
                    if (r == -1) {
                        break;
                    }
                    n1 += r;
                    if (n1 > maxLen) {
                        throw new IOException(StringDecoder.decode(new byte[]{},
                                 new byte[]{}));
                    }
                }

                rawBytes = b1.readByteArray();
            } finally {
                // The network body is always closed, both on success and when the limit throws.
                body.close();
            }

            // Any response that passed the encoding check is GZIP-decoded, and the decoded size is
            // capped separately; a 400 KiB body that expands to 600 KiB still fails the 512 KiB
            // limit.
            if (h != null) {
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(rawBytes))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    long total = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        total += n;
                        if (total > maxLen) {
                            throw new IOException(StringDecoder.decode(new byte[]{},
                                     new byte[]{}));
                        }
                        out.write(buf, 0, n);
                    }
                    rawBytes = out.toByteArray();
                }
            }

            MediaType ct;
            ct = body.contentType();

            Intrinsics.checkNotNullParameter(rawBytes, "content");

            Buffer b2;
            b2 = new Buffer();
            b2.write(rawBytes, 0, rawBytes.length);

            {
                len = rawBytes.length;
            }

            TimedRequest tb;
            // The new body holds the decoded bytes with the original content type and their real
            // length, so readers downstream can consume it without touching the network.
            tb = new TimedRequest(ct, len, b2);

            Response.Builder rb;
            rb = response.newBuilder();

            String firstRemoved;
            firstRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});

            // Two headers are removed because the new body's length and encoding no longer match
            // what the server declared.
            rb.removeHeader(firstRemoved);

            String secondRemoved;
            secondRemoved = StringDecoder.decode(new byte[]{},
                     new byte[]{});

            rb.removeHeader(secondRemoved);
            rb.body(tb);

            return rb.build();
        }
    }
}
