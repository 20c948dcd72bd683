package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

// Looks up what the device holds for a package: its installed version.
public final class ConfigReader {
    public final Context context;

    public ConfigReader(Context context) {
        this.context = context;
    }

    public final PackageVersion find(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return new PackageVersion(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static final class PackageVersion {
        public final Long versionCode;

        public PackageVersion(Long versionCode) {
            this.versionCode = versionCode;
        }
    }
}
