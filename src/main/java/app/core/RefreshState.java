package app.core;

/** States of a pull-to-refresh layout (SmartRefreshLayout RefreshState). */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading;

    public boolean isOpening() {
        return this == Refreshing || this == Loading;
    }
}
