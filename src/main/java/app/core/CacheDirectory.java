package app.core;

import android.content.Context;

import java.io.File;

/** Finds the cache of the account signed in to one backend host and tenant (Checker's stored session). */
public final class CacheDirectory {
    private CacheDirectory() {
    }

    /** The signed-in account's cache for this host and tenant, or null when no one is signed in there. */
    public static CacheResult.Info lookup(Context context, String hostKey, Object tenantId) {
        Checker checker = new Checker(context, hostKey, (String) tenantId);
        if (checker.accessToken == null || checker.accessToken.isEmpty()) {
            return null;
        }
        File dir = new File(new File(context.getNoBackupFilesDir(), "accounts"), hostKey + File.separator + tenantId);
        return new CacheResult.Info(dir.getPath());
    }
}
