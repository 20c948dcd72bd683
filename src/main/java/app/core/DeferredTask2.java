package app.core;

/**
 * UI continuation of a snapshot task posted to MainActivity. Kind 3: a snapshot of {@code cacheKey} was copied to or
 * from a URI (CopyToUriTask, {@code mode} 4812 = to it): the page loads its data again.
 */
public final class DeferredTask2 implements Runnable {
    public final MainActivity owner;
    public final int mode;
    public final String cacheKey;
    public final int kind;

    public DeferredTask2(MainActivity owner, int mode, String cacheKey, int kind) {
        this.owner = owner;
        this.mode = mode;
        this.cacheKey = cacheKey;
        this.kind = kind;
    }

    @Override
    public final void run() {
        owner.beginDownload();
    }
}
