package app.core;

import java.util.ArrayList;

/**
 * The item list PagedLoadTask loaded (all its pages merged) on the UI thread: it becomes the screen's list while the
 * load that asked for it ({@code sequence}, MainActivity.deadline) is still the current one.
 */
public final class ReloadTask implements Runnable {
    public final MainActivity owner;
    public final long sequence;
    public final boolean refresh;
    public final FeedParser.ItemPage page;
    public final int lastPage;

    public ReloadTask(MainActivity owner, long sequence, boolean refresh, FeedParser.ItemPage page, int lastPage) {
        this.owner = owner;
        this.sequence = sequence;
        this.refresh = refresh;
        this.page = page;
        this.lastPage = lastPage;
    }

    @Override
    public final void run() {
        if (sequence != owner.deadline) {
            return;
        }
        owner.loading = false;
        if (refresh) {
            owner.busy = false;
        }
        // Loaded: load-more stays on while the backend holds more items than the list (ConditionSupplier3 kind 0).
        owner.prefs = owner.prefs.withQueue(new ArrayList<>(page.items), lastPage, page.total, true, false, null);
        owner.renderPage();
    }
}
