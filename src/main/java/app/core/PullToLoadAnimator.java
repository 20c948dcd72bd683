package app.core;

/** Opens the load-more footer without a pull, to show loading already going on (SmartRefreshLayout autoLoadMore). */
public final class PullToLoadAnimator extends RefreshAnimator {

    public PullToLoadAnimator(float size, int endOffset, PullRefreshLayout layout) {
        super(size, endOffset, layout);
    }

    @Override
    public void run() {
        if (layout.getState() != RefreshState.None) return;
        layout.setState(RefreshState.Loading);
        layout.loading = true;
        layout.animateTo(-(int) size);
    }
}
