package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.io.IOException;
import java.util.Arrays;

import app.stub.server.StubServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;

/**
 * Support tickets through the app's own SupportTicketClient against the backend stand-in. SupportTicketClient.create stops in
 * ApiClient's route allow-list (NetworkTest), so the service is built on the stand-in's origin here; the ticket
 * ids the replies carry sit under hidden JSON names, so the app stops where it reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private SupportTicketClient tickets(StubServer.Handle server) {
        SupportTicketApi service = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin()))
                .client(new OkHttpClient()).build().create(SupportTicketApi.class);
        return new SupportTicketClient(service, new ResultWrapper(Request.fromContext(context)));
    }

    @Test
    public void ticketIsCreatedListedAndAnswered() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            SupportTicketClient client = tickets(server);
            assertThrows(IOException.class, () -> client.fetchLong("Instance does not start", ""));
            JSONObject page = client.execute(client.service.listTickets(1, 10), ApiJson::parseResponse);
            assertEquals(0, page.getInt(""));
            long id = 1001;
            assertThrows(IOException.class, () -> client.updateItem(id, "It stops at the boot logo.", ""));
            assertEquals(0, client.execute(client.service.listMessages(id), ApiJson::parseResponse).getInt(""));
            assertEquals(Arrays.asList(
                    "POST /app-api/vm/support/tickets -> 200",
                    "GET /app-api/vm/support/tickets/page?pageNo=1&pageSize=10 -> 200",
                    "POST /app-api/vm/support/tickets/1001/messages -> 200",
                    "GET /app-api/vm/support/tickets/1001/messages -> 200"), server.requests());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void overLongOrEmptyTextsAreRefusedBeforeSending() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            SupportTicketClient client = tickets(server);
            char[] message = new char[2001];
            Arrays.fill(message, 'm');
            assertThrows(IllegalArgumentException.class, () -> client.updateItem(1001, new String(message), ""));
            assertThrows(IllegalArgumentException.class, () -> client.fetchLong(new String(message, 0, 201), ""));
            assertThrows(IllegalArgumentException.class, () -> client.fetchLong("   ", ""));
            assertThrows(IllegalArgumentException.class, () -> client.updateItem(0, "hello", ""));
            assertEquals(0, server.requests().size());
        }
    }

    /** The backend's refusal code reaches the caller as ResultException; a missing ticket gives 404. */
    @Test
    public void refusalsCarryTheBackendCode() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            SupportTicketClient client = tickets(server);
            assertEquals(404, assertThrows(ApiJson.ResultException.class,
                    () -> client.updateItem(4242, "hello", "")).code);
            assertEquals(404, assertThrows(ApiJson.ResultException.class,
                    () -> client.execute(client.service.getTicket(4242), ApiJson::parseResponse)).code);
            assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST")).count());
        }
    }
}
