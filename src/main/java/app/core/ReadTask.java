/*
 * Background load of one support ticket and its messages for a request tied to an account key. It
 * stops silently when the store no longer matches requestId and key. Otherwise it fetches the
 * ticket, rejects a record whose version field differs from id, then lists the ticket's messages.
 * Both the success and the failure path go through postErrorToUi. Success passes a null error and
 * a ReplaceSessionTask carrying the ticket and messages, while failure passes the exception and an
 * ErrorCallback.
 */
package app.core;

import java.io.IOException;
import java.util.List;

public final class ReadTask implements Runnable {
    public final MainActivity store;
    public final long requestId;
    public final String key;
    public final long id;
    public final long version;

    public ReadTask(MainActivity store, long requestId, String key, long id, long version) {
        this.store = store;
        this.requestId = requestId;
        this.key = key;
        this.id = id;
        this.version = version;
    }

    @Override
    public void run() {
        MainActivity store = this.store;
        long id = this.id;
        long version = this.version;
        if (!store.matchesAccount(requestId, key)) return;
        try {
            SupportTicketClient client = SupportTicketClient.create(store);
            SupportTicketApi api = client.service;
            // requirePositive guards id before each of the two calls that use it.
            SupportTicketClient.requirePositive(id);
            ApiJson.Record ticket = (ApiJson.Record) client.execute(api.getTicket(id), new AppBootstrap(16));
            if (ticket.version != id) throw new IOException(StringDecoder.decode(
                    new byte[]{47, (byte) 0x1D, 86, (byte) 0xC6, 20, (byte) 0xA6, (byte) 0xDC, (byte) 0x8A, (byte) 0xE7, 54, 39, (byte) 0xF5, (byte) 0x8E, 30, 48, (byte) 0x90, 42, (byte) 0xB5, 3, 123, (byte) 0xC4, 61, (byte) 0xA5, 96, (byte) 0x86, 20, (byte) 0xB3, 113, (byte) 0xBA, 126, (byte) 0x88, (byte) 0xCF, 41, 17, 68, (byte) 0xD8, 20, (byte) 0xA1, (byte) 0x88}, new byte[]{}));
            SupportTicketClient.requirePositive(id);
            List<ApiJson.Record> logs = (List<ApiJson.Record>) client.execute(api.listMessages(id), new AppUtils3(14));
            store.postErrorToUi(requestId, key, null, new ReplaceSessionTask(store, version, id, ticket, logs));
        } catch (Exception e) {
            store.postErrorToUi(requestId, key, e, new ErrorCallback(store, e, version, id, 0));
        }
    }
}
