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

    /** Root of the app's own files (the library cache when no version region is given). */
    public static File getFilesRootDir(Context context) {
        return context.getNoBackupFilesDir();
    }

    /** Library directory of one app version. */
    public static File getVersionLibDir(Context context, String appName) {
        return new File(getVersionRoot(context, appName), "lib");
    }
}
