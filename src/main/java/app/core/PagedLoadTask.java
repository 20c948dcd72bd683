/*
 * Loads a paged list in the background. It fetches startPage, then further pages up to maxPages
 * while fewer items than the reported total have been collected, and posts the merged list to the
 * UI as a ReloadTask. Before the first fetch and before each later page, it checks that the store
 * still matches the query id and tag, so a stale load stops quietly. Any exception is posted as a
 * ResultTask with code 4 instead, ending the run.
 */
package app.core;

import java.util.ArrayList;

public final class PagedLoadTask implements Runnable {
    public final MainActivity store;
    public final long queryId;
    public final String tag;
    public final int startPage;
    public final Integer limit;
    public final int maxPages;
    public final long sequence;
    public final boolean retry;

    public PagedLoadTask(MainActivity store, long queryId, String tag, int startPage, Integer limit, int maxPages, long sequence, boolean retry) {
        this.store = store;
        this.queryId = queryId;
        this.tag = tag;
        this.startPage = startPage;
        this.limit = limit;
        this.maxPages = maxPages;
        this.sequence = sequence;
        this.retry = retry;
    }

    @Override
    public final void run() {
        ApiClient2 c;
        FeedParser.ItemPage r;
        ArrayList<FeedParser.Item> l;
        long q = queryId;
        String t = tag;
        if (store.matchesAccount(q, t)) {
            int finalIdx;
            try {
                c = ApiClient2.create(store);
                r = c.fetchList(startPage, limit);
                l = new ArrayList<>(r.items);
                finalIdx = startPage;
            } catch (Exception e) {
                store.postErrorToUi(q, t, e, new ResultTask(store, e, sequence, 4));
                return;
            }
            try {
                // For example, with startPage 1, maxPages 3, total 40 and 25 items per page, page
                // 2 is fetched, giving 50 items, and the loop stops before page 3.
                for (int i = startPage + 1; i <= maxPages && ((long) l.size()) < r.total; i++) {
                    if (!store.matchesAccount(q, t)) {
                        return;
                    }
                    r = c.fetchList(i, limit);
                    l.addAll(r.items);
                    // finalIdx holds the last page actually fetched and is passed to the
                    // ReloadTask.
                    finalIdx = i;
                }
            } catch (Exception e) {
                store.postErrorToUi(q, t, e, new ResultTask(store, e, sequence, 4));
                return;
            }
            try {
                // The total from the last response is used for the merged page, and a null error
                // marks success.
                store.postErrorToUi(q, t, null, new ReloadTask(store, sequence, retry, new FeedParser.ItemPage(l, r.total), finalIdx));
            } catch (Exception e) {
                store.postErrorToUi(q, t, e, new ResultTask(store, e, sequence, 4));
            }
        }
    }
}
