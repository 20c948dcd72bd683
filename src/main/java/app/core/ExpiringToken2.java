package app.core;

/** A list item identified by its token (ComparatorByKind kind 0 orders by it). */
public final class ExpiringToken2 {
    public final String token;

    public ExpiringToken2(String token) {
        this.token = token;
    }
}
