/*
 * Checks that an APK file inside a subdirectory of the app cache is a valid update of this same
 * app, then builds the intent that installs it. verifyUpdateApk confines the path to that
 * subdirectory and requires the same package name, the same set of signers, a strictly higher
 * version code, and a version name equal to the config title. It then records the file's
 * attributes in a StagedApk. createInstallIntent takes that StagedApk, checks the path and
 * attributes again, and exposes the file through FileProvider. Every rejection is raised as an
 * IOException.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ApkInstaller {

    /**
     * Holds the application context rather than the one passed in, so the installer does not keep
     * a caller such as an Activity reachable.
     */
    public final Context context;

    public ApkInstaller(Context context) {
        this.context = Objects.requireNonNull(context, StringDecoder.decode(new byte[]{}, new byte[]{})).getApplicationContext();
    }

    /**
     * Symlinks are not followed, so a link fails the regular-file test, and a zero-length file is
     * rejected as well.
     */
    public static BasicFileAttributes readFileAttributes(File file) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(
                file.toPath(),
                BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS
        );
        if (!attributes.isRegularFile() || attributes.size() <= 0L) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return attributes;
    }

    /**
     * Expects a StagedApk returned by verifyUpdateApk and refuses one whose package name is not
     * this app's.
     */
    public final Intent createInstallIntent(StagedApk staged) throws IOException {
        if (staged == null || !context.getPackageName().equals(staged.packageName)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // If a path component was replaced by a symlink after verification, the canonical path no
        // longer equals the stored one and the check below fails.
        File file = canonicalizeCacheFile(staged.file);
        // The staged file must not have moved or changed since it was verified
        if (!file.equals(staged.file) || !StagedApk.matchesAttributes(staged, readFileAttributes(file))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            // getUriForFile throws IllegalArgumentException when no configured provider path
            // covers the file; that case is rethrown as IOException.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}),
                    file
            );
            // The read-URI grant lets the activity handling this intent open the content URI
            // without file access of its own.
            return new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setDataAndType(uri, StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * The data URI is formed by appending this app's package name to a fixed prefix; no flags are
     * added.
     */
    public final Intent createSettingsIntent() {
        Intent intent = new Intent(
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}) + context.getPackageName())
        );
        return intent;
    }

    public final File canonicalizeCacheFile(File file) throws IOException {
        if (file == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Comparing cacheRoot with its canonical form rejects a setup where the subdirectory
        // itself is a symlink. With cache/x as the root, cache/x/a.apk passes, while cache/x and
        // cache/x/../a.apk both fail.
        File cacheRoot = new File(context.getCacheDir().getCanonicalFile(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        File canonical = file.getCanonicalFile();
        // Only files strictly inside the cache subdirectory are accepted
        if (!cacheRoot.equals(cacheRoot.getCanonicalFile()) || !canonical.toPath().startsWith(cacheRoot.toPath()) || canonical.equals(cacheRoot)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return canonical;
    }

    public final StagedApk verifyUpdateApk(File file, RemoteParser.Config expected) throws IOException {
        if (expected == null || !expected.enabled || expected.title == null || expected.title.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        File canonical = canonicalizeCacheFile(file);
        BasicFileAttributes attributes = readFileAttributes(canonical);
        PackageManager packageManager = context.getPackageManager();
        // The flag is chosen by SDK level so that signer data is filled in on both older and newer
        // platforms.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        PackageInfo apkInfo = packageManager.getPackageArchiveInfo(canonical.getPath(), flags);
        if (apkInfo == null || !context.getPackageName().equals(apkInfo.packageName)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        PackageInfo installedInfo;
        try {
            installedInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
        // Signers come from signingInfo on P and later, and from the legacy signatures array
        // before that; a missing value stays null and is rejected below.
        Signature[] installedSignatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? installedInfo.signingInfo == null ? null : installedInfo.signingInfo.getApkContentsSigners()
                : installedInfo.signatures;
        Signature[] apkSignatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? apkInfo.signingInfo == null ? null : apkInfo.signingInfo.getApkContentsSigners()
                : apkInfo.signatures;
        // The update must be signed by exactly the same set of signers as the installed app
        if (installedSignatures == null || apkSignatures == null || installedSignatures.length == 0
                || installedSignatures.length != apkSignatures.length) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Set comparison ignores order, so signers [A,B] and [B,A] match. The earlier length check
        // together with set equality rejects [A,A] against [A,B].
        Set<Signature> installedSet = new HashSet<>(Arrays.asList(installedSignatures));
        Set<Signature> apkSet = new HashSet<>(Arrays.asList(apkSignatures));
        if (installedSet.contains(null) || apkSet.contains(null) || !installedSet.equals(apkSet)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // For example, with an installed version code of 41, an APK with 41 is rejected and one
        // with 42 passes.
        long apkVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? apkInfo.getLongVersionCode()
                : apkInfo.versionCode;
        long installedVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? installedInfo.getLongVersionCode()
                : installedInfo.versionCode;
        if (apkVersionCode <= installedVersionCode) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        String expectedVersion = expected.title;
        // The comparison is exact and case-sensitive; a null versionName fails.
        if (!expectedVersion.equals(apkInfo.versionName)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Stores the attributes read before parsing, then reads them again, so a file changed
        // while the archive was being parsed makes the snapshot mismatch.
        StagedApk staged = new StagedApk(canonical, context.getPackageName(), attributes);
        if (!StagedApk.matchesAttributes(staged, readFileAttributes(canonical))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return staged;
    }

    /**
     * Snapshot of a verified file: its canonical path, the package name, and the attributes read
     * before parsing.
     */
    public static final class StagedApk {
        public final File file;
        public final String packageName;
        public final BasicFileAttributes attributes;

        public StagedApk(File file, String packageName, BasicFileAttributes attributes) {
            this.file = file;
            this.packageName = packageName;
            this.attributes = attributes;
        }

        /**
         * Compares size, modification time and fileKey. Two null fileKeys count as equal through
         * Objects.equals, and staged must be non-null.
         */
        public static boolean matchesAttributes(StagedApk staged, BasicFileAttributes attributes) {
            return staged.attributes.size() == attributes.size()
                    && staged.attributes.lastModifiedTime().equals(attributes.lastModifiedTime())
                    && Objects.equals(staged.attributes.fileKey(), attributes.fileKey());
        }
    }
}
