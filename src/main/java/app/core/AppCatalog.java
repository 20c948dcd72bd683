package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** The installed packages UriFileLoader can import (all but the app itself), read from the PackageManager. */
public final class AppCatalog {
    public final PackageManager pm;
    public final String selfPackage;

    public AppCatalog(PackageManager pm, String selfPackage) {
        this.pm = pm;
        this.selfPackage = selfPackage;
    }

    public List<PackageDescriptor> descriptors() {
        List<PackageDescriptor> result = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (selfPackage.equals(info.packageName)) continue;
            result.add(new PackageDescriptor(info.packageName, String.valueOf(pm.getApplicationLabel(info))));
        }
        return result;
    }

    /** The package's installed APK. */
    public String sourcePath(PackageDescriptor p) throws PackageManager.NameNotFoundException {
        return pm.getApplicationInfo(p.name, 0).sourceDir;
    }
}
