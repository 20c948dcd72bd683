package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import app.stub.server.StubServer;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private ResultWrapper credentials(HostConfig config) {
        return new ResultWrapper(app.core.Request.create(context, config,
                new Checker(context, ((HttpUrl) config.origin).host(), (String) config.tenantId)));
    }

    private static <T> T service(String origin, Class<T> type) {
        return new Retrofit.Builder().baseUrl(HttpUrl.get(origin)).client(new OkHttpClient()).build().create(type);
    }

    @Test
    public void hostConfigReadsTheBackendFromResources() {
        HostConfig config = HostConfig.fromContext(context);
        assertEquals(HttpUrl.get("https://127.0.0.1:18443/"), config.origin);
        assertEquals("1", config.tenantId);
        assertTrue(HostPolicy.isAllowed("127.0.0.1"));
        assertFalse(HostPolicy.isAllowed("example.com"));
    }

    /** The route allow-list entries are checked with hidden prefixes: every backend client stops in ApiClient. */
    @Test
    public void backendClientsStopAtTheRouteAllowList() {
        HostConfig config = HostConfig.fromContext(context);
        assertThrows(IllegalArgumentException.class, () -> new ApiClient((HttpUrl) config.origin,
                Collections.singletonList(CacheHeader.of(CacheHeader.FIFTH_KEY, CacheHeader.COMMON_PART, CacheHeader.FIFTH_VALUE)),
                new Authenticator("1", () -> null), Collections.singletonList("sha256/If9FPfe0sez+fD5kuqwcZi5Ala5tCXfZLB5Hn4SApUA=")));
        assertThrows(IllegalArgumentException.class, () -> SupportTicketClient.create(context));
        assertThrows(IllegalArgumentException.class, () -> ApiRequester.create(context));
    }

    @Test
    public void orderCallIsRetriedOnceAfter401Only() throws IOException {
        for (int status : new int[]{401, 500}) {
            AtomicInteger hits = new AtomicInteger();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                hits.incrementAndGet();
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
            try {
                PurchaseClient client = new PurchaseClient(service("http://127.0.0.1:" + server.getAddress().getPort() + "/", ApiService.class),
                        credentials(HostConfig.fromContext(context)));
                PurchaseClient.HttpException error = assertThrows(PurchaseClient.HttpException.class, () -> client.validate(7));
                assertEquals(status, error.statusCode);
                assertEquals(status == 401 ? 2 : 1, hits.get());
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void leaseRenewalsAreRefusedByTheLicenceStandIn() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            ResultWrapper credentials = credentials(HostConfig.fromContext(context));
            ApiRequester account = new ApiRequester(service(server.origin(), LeaseApi.class), credentials);
            assertEquals(403, assertThrows(Validators.ValidationException.class, account::fetchWithRetry).code);
            ApiRequest run = new ApiRequest(service(server.origin(), RunLeaseApi.class), credentials);
            assertEquals(403, assertThrows(TokenVerifier.TokenException.class, () -> run.execute(new CacheLoader(credentials), "5", "k1",
                    RequestBody.create("{}", MediaType.get("application/json")))).code);
            assertEquals(2, server.requests().size());
            assertTrue(server.requests().get(1).startsWith("POST /app-api/vm/instances/5/run-lease/renew"));
        }
    }

    /** The ticket is created on the stand-in; reading its id stops at the hidden JSON names. */
    @Test
    public void supportTicketIsPostedToTheBackendStandIn() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            SupportTicketClient tickets = new SupportTicketClient(service(server.origin(), SupportTicketApi.class), credentials(HostConfig.fromContext(context)));
            assertThrows(IOException.class, () -> tickets.fetchLong("Cannot start an instance", ""));
            assertEquals("[POST /app-api/vm/support/tickets -> 200]", server.requests().toString());
        }
    }

    @Test
    public void responseBodiesAreBufferedUnderTheSizeLimit() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[exchange.getRequestURI().getPath().equals("/big") ? 512 * 1024 + 1 : 3];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new ApiClient.ResponseBodyInterceptor()).build();
            String origin = "http://127.0.0.1:" + server.getAddress().getPort();
            try (okhttp3.Response small = client.newCall(new Request.Builder().url(origin + "/small").build()).execute()) {
                assertTrue(small.body() instanceof TimedRequest);
                assertEquals(3, small.body().bytes().length);
            }
            assertThrows(IOException.class, () -> client.newCall(new Request.Builder().url(origin + "/big").build()).execute());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestSignerDigestsBodiesAndBuildsTheSignedBlock() throws IOException {
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", RequestSigner.buildManifest(null));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                RequestSigner.buildManifest(RequestBody.create("abc", null)));
        assertThrows(IOException.class, () -> RequestSigner.buildManifest(RequestBody.create(new byte[262145], null)));

        Request get = new Request.Builder().url("https://127.0.0.1:18443/app-api/vm/contact-config").build();
        String[] lines = RequestSigner.buildHeaderBlock(get, "key", "digest", 300, "1700000000", "nonce", "hash").split("\n", -1);
        assertEquals(13, lines.length);
        assertEquals("GET", lines[2]);
        assertEquals("127.0.0.1", lines[3]);
        assertEquals("300", lines[8]);
        assertThrows(IOException.class, () -> RequestSigner.buildHeaderBlock(get, "key", "a\nb", 300, "1", "n", "h"));
    }
}
