package app.core;

import android.content.Context;

import java.io.File;

// Folders the app shares with the run environment.
public final class AppPaths {
    private AppPaths() {
    }

    // The folder of one package's run files (heartbeat and metrics).
    public static File getVersionNativeDir(Context context, String packageName) {
        return new File(new File(context.getFilesDir(), StringDecoder.decode(new byte[]{}, new byte[]{})),
                packageName);
    }

    // The roots of one package's files: its version folder and its run files (RetryAction locks both).
    public static File[] getVersionRoot(Context context, String packageName) {
        return new File[]{AppDirs.getVersionRoot(context, packageName), getVersionNativeDir(context, packageName)};
    }
}
