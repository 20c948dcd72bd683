package app.core;

/** A purchase to create: idempotency key, title, client fields (JSON object text), tag, amount. */
public final class PageRequest {
    public final String key;
    public final String title;
    public final String payload;
    public final String tag;
    public final long amount;

    public PageRequest(String key, String title, String payload, String tag, long amount) {
        this.key = key;
        this.title = title;
        this.payload = payload;
        this.tag = tag;
        this.amount = amount;
    }
}
