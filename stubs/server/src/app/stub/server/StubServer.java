/*
 * Backend stand-in (stubs/server), not part of the app: a small working replacement for the app's own backend
 * (the app-api/... routes), which can't be had here. JDK only (com.sun.net.httpserver.HttpsServer), HTTPS with
 * TLS 1.3 only, on 127.0.0.1. Its key is the committed self-signed stubs/server/server.p12 (EC P-256, alias "stub",
 * made once with keytool; keystore and key password: stubserver); the app's resource host_api_spki_pin carries the
 * pin of that key (sha256/ + base64 of the SHA-256 of its SubjectPublicKeyInfo), host_api_origin points here.
 * stubs/server/truststore.p12 (same password) and server.crt hold the certificate for clients that must trust it.
 *
 * It serves only the routes the app calls, from its own state: stubs/server/data.json plus memory (main prints
 * them; each part's file says what it stands for). Start: main(args) with the port as first argument or -Dstub.server.port (default 18443); tests call
 * start(port) (0 = any free port) and close() the handle. -Dstub.server.dir names the folder holding data.json and
 * the keystore when the working directory is not the project root.
 */
package app.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class StubServer {
    public static final int DEFAULT_PORT = 18443;
    static final String KEYSTORE_PASSWORD = "stubserver";
    private static final int MAX_BODY = 4 * 1024 * 1024;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("stub.server.port", DEFAULT_PORT);
        Handle handle = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(handle::close));
        System.out.println("stub server listening on " + handle.origin() + " pin " + handle.pin());
        for (Route route : handle.routes) {
            System.out.println("  " + route.method + " /" + route.pattern);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) from the default folder. */
    public static Handle start(int port) throws IOException {
        return start(port, findDir());
    }

    public static Handle start(int port, Path dir) throws IOException {
        State state = State.load(dir);
        List<Route> routes = new ArrayList<>();
        ContentRoutes.register(routes, state);
        TicketRoutes.register(routes, state);
        ServiceRoutes.register(routes, state);
        AccountStandIn.register(routes, state);
        BillingStandIn.register(routes, state);
        LicenceStandIn.register(routes, state);
        InstanceStandIn.register(routes, state);
        SSLContext tls = tlsContext(dir.resolve("server.p12"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = tls.getDefaultSSLParameters();
                parameters.setProtocols(new String[]{"TLSv1.3"});
                params.setSSLParameters(parameters);
            }
        });
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> serve(exchange, routes, state));
        server.start();
        Handle handle = new Handle(server, executor, routes, state, pin(dir.resolve("server.p12")));
        state.origin = handle.origin();
        return handle;
    }

    /** A running server; close() stops it. */
    public static final class Handle implements AutoCloseable {
        private final HttpsServer server;
        private final ExecutorService executor;
        final List<Route> routes;
        private final State state;
        private final String pin;

        Handle(HttpsServer server, ExecutorService executor, List<Route> routes, State state, String pin) {
            this.server = server;
            this.executor = executor;
            this.routes = routes;
            this.state = state;
            this.pin = pin;
        }

        /** The requests served so far, oldest first, as "METHOD uri -> status". */
        public List<String> requests() {
            return state.requests();
        }

        public int port() {
            return server.getAddress().getPort();
        }

        public String origin() {
            return "https://127.0.0.1:" + port();
        }

        /** The key's pin in the app's form: "sha256/" + base64 of the SHA-256 of the SubjectPublicKeyInfo. */
        public String pin() {
            return pin;
        }

        @Override
        public void close() {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    static Path findDir() {
        String configured = System.getProperty("stub.server.dir");
        if (configured != null) {
            return Paths.get(configured);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs").resolve("server");
            if (Files.exists(candidate.resolve("data.json"))) {
                return candidate;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstub.server.dir");
    }

    private static KeyStore keyStore(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
            return store;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static SSLContext tlsContext(Path keystore) throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(keystore), KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLSv1.3");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static String pin(Path keystore) throws IOException {
        try {
            Certificate certificate = keyStore(keystore).getCertificate("stub");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            return "sha256/" + Base64.getEncoder().encodeToString(digest);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---- requests and replies ----

    interface Handler {
        Reply handle(Call call) throws IOException;
    }

    /** One route: method and path (without the leading '/'), with {name} segments. */
    static final class Route {
        final String method;
        final String pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }

        Map<String, String> match(String path) {
            String[] want = pattern.split("/");
            String[] have = path.split("/", -1);
            if (want.length != have.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].startsWith("{") && want[i].endsWith("}")) {
                    if (have[i].isEmpty()) {
                        return null;
                    }
                    params.put(want[i].substring(1, want[i].length() - 1), have[i]);
                } else if (!want[i].equals(have[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** The request as the handlers see it. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> params;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;

        Call(String method, String path, Map<String, String> params, Map<String, String> query, Headers headers,
             byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A positive whole number from a path parameter or query value, else a BadRequest. */
        long id(String value, String what) {
            try {
                long id = Long.parseLong(value == null ? "" : value);
                if (id > 0) {
                    return id;
                }
            } catch (NumberFormatException ignored) {
                // falls through to the refusal below
            }
            throw new BadRequest("bad " + what + ": " + value);
        }

        long param(String name) {
            return id(params.get(name), name);
        }

        long query(String name, long fallback) {
            return query.containsKey(name) ? id(query.get(name), name) : fallback;
        }

        /** The JSON object body (empty when there is no body). */
        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            if (body.length == 0) {
                return new LinkedHashMap<>();
            }
            try {
                Object value = Json.parse(new String(body, StandardCharsets.UTF_8));
                if (value instanceof Map) {
                    return (Map<String, Object>) value;
                }
            } catch (IllegalArgumentException e) {
                throw new BadRequest("malformed JSON body: " + e.getMessage());
            }
            throw new BadRequest("the body is not a JSON object");
        }
    }

    /** A request the server can't take: answered with HTTP 400 and the envelope code 400. */
    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(HttpExchange exchange, List<Route> routes, State state) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod().toUpperCase(java.util.Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            byte[] body = readBody(exchange.getRequestBody());
            reply = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Map<String, String> params = route.match(path);
                if (params == null) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(method)) {
                    Call call = new Call(method, path, params, query(exchange.getRequestURI().getRawQuery()),
                            exchange.getRequestHeaders(), body);
                    reply = route.handler.handle(call);
                    break;
                }
            }
            if (reply == null) {
                reply = pathKnown ? Reply.json(405, Wire.error(405, "method not allowed"))
                        : Reply.json(404, Wire.error(404, "no such route"));
            }
        } catch (BadRequest e) {
            reply = Reply.json(400, Wire.error(400, e.getMessage()));
        } catch (RuntimeException e) {
            reply = Reply.json(500, Wire.error(500, String.valueOf(e)));
        }
        state.log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        try (InputStream body = in) {
            byte[] bytes = body.readNBytes(MAX_BODY + 1);
            if (bytes.length > MAX_BODY) {
                throw new BadRequest("body too large");
            }
            return bytes;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
