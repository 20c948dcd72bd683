/*
 * Deferred task that clears the owner's busy2 flag, then restarts a transfer with pendingText only
 * when isSameAccount(request, startTime) holds, pendingText is non-null and no currentPath is set.
 */
package app.core;

public final class DeferredRefresh implements Runnable {
    public final MainActivity owner;
    public final CacheResult.Info request;
    public final long startTime;
    public final String pendingText;
    public final boolean finishAfter;

    public DeferredRefresh(MainActivity owner, CacheResult.Info request, long startTime, String pendingText, boolean finishAfter) {
        this.owner = owner;
        this.request = request;
        this.startTime = startTime;
        this.pendingText = pendingText;
        this.finishAfter = finishAfter;
    }

    @Override
    public final void run() {
        owner.busy2 = false;
        if (owner.isSameAccount(request, startTime)) {
            if (pendingText != null && owner.currentPath == null) {
                owner.startTransfer(pendingText, false);
            }
        }
        // beginDownload runs whenever finishAfter is set, even if the account check above failed.
        if (finishAfter) {
            owner.beginDownload();
        }
    }
}
