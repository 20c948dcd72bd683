package app.core;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Purchase controller for one signed-in account (MainActivity.createManager): creates, pays and closes purchases at
 * the backend through {@link PurchaseClient} and reads the account's journal of payment requests in
 * {@link JsonCacheStore}. It never marks anything paid: what a purchase is, the backend's answer says.
 */
public final class CacheController {

    public final CacheResult.Info info;
    public final PurchaseClient client;
    public final JsonCacheStore store;

    public CacheController(CacheResult.Info info, PurchaseClient client, JsonCacheStore store) {
        this.info = info;
        this.client = client;
        this.store = store;
    }

    /** Creates the purchase at the backend (POST app-api/vm/purchases under the request's Idempotency-Key). */
    public Result fetch(PageRequest request) throws IOException {
        return new Result(client.fetch(request), null, Collections.emptyList());
    }

    /** Pays an order through the payment channel its journal item was recorded with. */
    public Result readPart(long orderId, String key) throws IOException {
        JsonCacheStore.Item item = findItem(orderId);
        if (item == null || item.owner == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return new Result(client.updateItem(orderId, item.owner, key), null, Collections.singletonList(item));
    }

    /** The journal's record of one order, without asking the backend. */
    public Result getCachedEntry(long orderId) throws IOException {
        JsonCacheStore.Item item = findItem(orderId);
        return new Result(null, null, item == null ? Collections.emptyList() : Collections.singletonList(item));
    }

    /** Closes the purchase at the backend, then drops it from the journal. */
    public Result getEntry(long orderId) throws IOException {
        SessionInfo order = client.getItem(orderId);
        store.removeItem(info, orderId);
        return new Result(order, null, Collections.emptyList());
    }

    /** The payment request the journal holds for this account, if any. */
    public Result fetchLatest() throws IOException {
        return new Result(null, store.getEntry(info), Collections.emptyList());
    }

    /** The journal's payment request and orders for this account. */
    public Result getOrFetch() throws IOException {
        return new Result(null, store.getEntry(info), store.listItems(info));
    }

    /** Writes the journal out as one complete file version. */
    public void flush() throws IOException {
        synchronized (JsonCacheStore.LOCK) {
            store.writeAll(store.readAll());
        }
    }

    public final JsonCacheStore.Item findItem(long orderId) throws IOException {
        for (JsonCacheStore.Item item : store.listItems(info)) {
            if (item.id == orderId) {
                return item;
            }
        }
        return null;
    }

    /** One action's outcome: the backend's purchase (null for journal reads), the journal's entry and items. */
    public static final class Result {
        public final SessionInfo order;
        public final JsonCacheStore.Entry entry;
        public final List<JsonCacheStore.Item> items;

        public Result(SessionInfo order, JsonCacheStore.Entry entry, List<JsonCacheStore.Item> items) {
            this.order = order;
            this.entry = entry;
            this.items = items;
        }
    }
}
