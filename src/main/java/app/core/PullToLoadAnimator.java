package app.core;

/** Opens the load-more footer without a pull, to show loading already going on (SmartRefreshLayout autoLoadMore). */
public final class PullToLoadAnimator implements Runnable {

    public final float size;
    public final int endOffset;
    public final PullRefreshLayout layout;

    public PullToLoadAnimator(float size, int endOffset, PullRefreshLayout layout) {
        this.size = size;
        this.endOffset = endOffset;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.getState() != RefreshState.None) return;
        layout.setState(RefreshState.Loading);
        layout.loading = true;
        layout.animateTo(-(int) size);
    }
}
