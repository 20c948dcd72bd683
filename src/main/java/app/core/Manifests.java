package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Installed-package identity used by the snapshot store: a package's live state (its APK files,
 * uid and data path) and the identity read from an APK's manifest.
 */
public final class Manifests {
    public static final Pattern packageNamePattern =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    private Manifests() {
    }

    /** A package as installed now: version, its APK files by split name, its uid and data path. */
    public static final class Manifest {
        public final long revision;
        public final Map<String, File> entries;
        public final int groupId;
        public final String basePath;

        public Manifest(long revision, Map<String, File> entries, int groupId, String basePath) {
            this.revision = revision;
            this.entries = entries;
            this.groupId = groupId;
            this.basePath = basePath;
        }
    }

    /** Identity read from an APK: (major << 32 | versionCode), package name and version name. */
    public static final class ManifestInfo {
        public final long version;
        public final String packageName;
        public final String versionName;

        public ManifestInfo(long version, String packageName, String versionName) {
            this.version = version;
            this.packageName = packageName;
            this.versionName = versionName;
        }
    }

    /** The package installed under root/name: its APK files by split name, its version read from the base APK. */
    public static Manifest open(File root, String name, ZipBlobParser parser) throws IOException {
        validateName(name);
        File dir = new File(root, name);
        String suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
        File[] apks = dir.listFiles((parent, file) -> file.endsWith(suffix));
        if (apks == null || apks.length == 0) {
            throw new FileNotFoundException(dir.getPath());
        }
        Map<String, File> entries = new TreeMap<>();
        for (File apk : apks) {
            entries.put(apk.getName().substring(0, apk.getName().length() - suffix.length()), apk);
        }
        File base = entries.getOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), apks[0]);
        return new Manifest(parser.parseZipFile(base).version, entries, android.os.Process.myUid(), dir.getPath());
    }

    public static void validateName(String name) throws IOException {
        if (name == null || name.length() > 255 || !packageNamePattern.matcher(name).matches()) {
            throw new IOException("bad package name: " + name);
        }
    }

    public static void checkPackageName(String name) throws IOException {
        validateName(name);
    }
}
