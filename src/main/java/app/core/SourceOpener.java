package app.core;

import android.content.Context;

/**
 * StagedTreeInstaller's hook, run around each commit into the library cache. Kind 1 is UriFileLoader's; what it did
 * beyond its arguments is not in the project, so it does nothing here.
 */
public final class SourceOpener implements Runnable {
    public final int kind;
    public final Context context;
    public final String region;

    public SourceOpener(int kind, Context context, String region) {
        this.kind = kind;
        this.context = context;
        this.region = region;
    }

    @Override
    public final void run() {
    }
}
