package app.core;

import android.content.Context;

import java.io.File;

/** The app's per-version directories. */
public final class AppDirs {
    private AppDirs() {
    }

    /** Root directory of one app version's files, under the app's no-backup files. */
    public static File getVersionRoot(Context context, String appName) {
        return new File(context.getNoBackupFilesDir(), appName);
    }
}
