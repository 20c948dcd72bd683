package app.core;

import android.content.Context;

import java.io.IOException;

/**
 * The item reads of the support-ticket client (SupportTicketClient, SupportTicketApi): one ticket as a FeedParser.Item, or
 * null where the backend holds none (AppUtils3 kind 8), and the ticket list by pages (FeedParser.parsePage).
 */
public final class ApiClient2 {
    public final SupportTicketClient client;

    public ApiClient2(SupportTicketClient client) {
        this.client = client;
    }

    public static ApiClient2 create(Context context) {
        return new ApiClient2(SupportTicketClient.create(context));
    }

    public final FeedParser.Item getById(long id) throws IOException {
        SupportTicketClient.requirePositive(id);
        return (FeedParser.Item) client.execute(client.service.getTicket(id), new AppUtils3(8));
    }

    /** One page of the list; a null limit asks for the project's usual page size of 100. */
    public final FeedParser.ItemPage fetchList(int pageNo, Integer limit) throws IOException {
        return client.execute(client.service.listTickets(pageNo, limit == null ? 100 : limit), FeedParser::parsePage);
    }
}
