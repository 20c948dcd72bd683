package app.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** Makes ready the local files a granted run session of an app works in (DeferredUploadTask, before the player opens). */
public final class ResourceLoader {
    public final Context context;

    public ResourceLoader(Context context) {
        this.context = context;
    }

    public static ResourceLoader create(Context context) {
        return new ResourceLoader(context.getApplicationContext());
    }

    /** Makes the folder of app {@code name}'s files (session {@code id}); throws when it can't be made. */
    public final void load(long id, String name) throws IOException {
        File root = AppDirs.getVersionRoot(context, name);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("cannot make " + root);
        }
    }
}
