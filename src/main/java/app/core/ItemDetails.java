package app.core;

/** The item a PagerView's pages belong to (NetworkFetcher.handler); no page reads a member of it yet. */
public final class ItemDetails {
}
