package app.core;

import java.util.List;

/**
 * Shows a support ticket's thread that ReadTask read (the ticket and its messages) on MainActivity, unless a newer
 * read of a thread was started since ({@code version}).
 */
public final class ReplaceSessionTask implements Runnable {
    public final MainActivity store;
    public final long version;
    public final long id;
    public final ApiJson.Record ticket;
    public final List<ApiJson.Record> messages;

    public ReplaceSessionTask(MainActivity store, long version, long id, ApiJson.Record ticket, List<ApiJson.Record> messages) {
        this.store = store;
        this.version = version;
        this.id = id;
        this.ticket = ticket;
        this.messages = messages;
    }

    @Override
    public final void run() {
        if (version != store.ticketVersion) {
            return;
        }
        store.ticket = ticket;
        store.ticketMessages = messages;
        store.renderPage();
    }
}
