package app.core;

/** Opens the refresh header without a pull, to show work already going on (SmartRefreshLayout autoRefresh). */
public class RefreshAnimator implements Runnable {

    public final float size;
    public final int endOffset;
    public final PullRefreshLayout layout;

    public RefreshAnimator(float size, int endOffset, PullRefreshLayout layout) {
        this.size = size;
        this.endOffset = endOffset;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.getState() != RefreshState.None) return;
        layout.setState(RefreshState.Refreshing);
        layout.animateTo(endOffset > 0 ? endOffset : (int) size);
    }
}
