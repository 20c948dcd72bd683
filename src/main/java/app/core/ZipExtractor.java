/*
 * Checks zip archives against a BundleSpec and then unpacks them into an empty directory.
 * verifyArchive hashes the whole file and compares the hex digest with spec.checksum. It then
 * calls summarize, which streams every entry and compares the entry count and decompressed byte
 * total with spec.batchSize and spec.maxBytes. extract runs verifyArchive first, then reads the
 * archive a second time and writes each entry under destDir. Every pass keeps its own keys and
 * dirs sets, which normalizeEntryName fills to reject duplicates and file/directory clashes.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 安全ZIP解压器：在解压前完成包结构、大小、校验和、规范化与防目录穿越等全面校验。
 */
public final class ZipExtractor {
    /** 压缩包允许的最大条目数。 */
    private static final int MANIFEST_ENTRY_COUNT = 4096;
    /**
     * Per-entry limit of 8 MiB (8388608 bytes), counted from bytes actually decompressed rather
     * than the size the entry header declares.
     */
    private static final long MAX_ENTRY_BYTES = 8L * 1024 * 1024;
    /**
     * Limit on the summed bytes of all entries, enforced only in summarize; extract is covered
     * because it calls verifyArchive before writing anything.
     */
    private static final long MAX_TOTAL_BYTES = 32L * 1024 * 1024;
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Holds the counts measured by summarize; verifyArchive requires both to match the spec
     * exactly.
     */
    public static final class ZipSummary {
        public final int entryCount;
        public final long totalBytes;

        public ZipSummary(final int entryCount, final long totalBytes) {
            this.entryCount = entryCount;
            this.totalBytes = totalBytes;
        }
    }

    /**
     * Requires dir to resolve inside root, creates it if missing, then walks up the parent chain
     * to root. The walk stops at a parent equal to root, so callers pass a dir built from root by
     * new File.
     */
    public static void prepareDirectory(final File root, final File dir) throws IOException {
        if (dir == null) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        checkWithin(root, dir);
        // 允许目录已存在或成功创建，两种情况都需在其后校验目录状态
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}) + dir);
        }
        // 逐级确认从dir到root之间的每一级都是真实目录而非符号链接
        File current = dir;
        // Example: with root /d and dir /d/a/b, the walk checks /d/a/b and /d/a and stops at /d; a
        // symlink or non-directory at either step fails.
        while (current != null && !current.equals(root)) {
            if (Files.isSymbolicLink(current.toPath()) || !current.isDirectory()) {
                throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                        new byte[]{}));
            }
            current = current.getParentFile();
        }
    }

    public static void extract(final File zipFile,
                               final File destDir,
                               final BundleSpec spec) throws IOException {
        // Verification runs before the destination is touched, so an archive that fails the
        // checksum, count or size checks writes nothing.
        verifyArchive(zipFile, spec);
        if (!destDir.isDirectory() || Files.isSymbolicLink(destDir.toPath())) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        // list returns null when the path cannot be listed. Requiring an empty directory means any
        // file found at a target later was created during this extraction.
        final String[] existing = destDir.list();
        if (existing == null || existing.length != 0) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        // These sets are separate from the ones summarize used, so duplicate detection starts
        // afresh for this pass.
        final HashSet<String> keys = new HashSet<String>();
        final HashSet<String> dirs = new HashSet<String>();
        final byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry entry;
        try (ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            while ((entry = zipInput.getNextEntry()) != null) {
                final String entryName = normalizeEntryName(entry.getName(), entry.isDirectory(), keys, dirs);
                checkEntryRoot(entryName);
                final File target = new File(destDir, entryName);
                // Canonical comparison after normalization also catches a path that leaves destDir
                // through a symlink.
                checkWithin(destDir, target);
                if (entry.isDirectory()) {
                    prepareDirectory(destDir, target);
                } else {
                    // The parent is never null here, because target was built as a child of
                    // destDir.
                    prepareDirectory(destDir, target.getParentFile());
                    // isSymbolicLink is checked separately because exists follows links and
                    // returns false for a dangling one.
                    if (target.exists() || Files.isSymbolicLink(target.toPath())) {
                        throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                                new byte[]{}) + entryName);
                    }
                    long entryBytes = 0;
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        int len;
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive.
                        while ((len = zipInput.read(buffer)) != -1) {
                            entryBytes += len;
                            // The limit is tested before the chunk is written, so an oversize
                            // chunk never reaches the file.
                            if (entryBytes > MAX_ENTRY_BYTES) {
                                throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                                        new byte[]{}));
                            }
                            out.write(buffer, 0, len);
                        }
                    }
                }
                zipInput.closeEntry();
            }
        }
    }

    public static ZipSummary summarize(final File zipFile) throws IOException {
        // Rejects a symlink at the archive path itself, as well as a missing file or a non-regular
        // file.
        if (zipFile == null || !zipFile.isFile() || Files.isSymbolicLink(zipFile.toPath())) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        final HashSet<String> keys = new HashSet<String>();
        final HashSet<String> dirs = new HashSet<String>();
        final byte[] buffer = new byte[BUFFER_SIZE];
        int entries = 0;
        long totalBytes = 0;
        try (ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                // Pre-increment means the 4097th entry throws; directory entries count too.
                if (++entries > MANIFEST_ENTRY_COUNT) {
                    throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                            new byte[]{}));
                }
                final String normalized = normalizeEntryName(entry.getName(), entry.isDirectory(), keys, dirs);
                checkEntryRoot(normalized);
                long entryBytes = 0;
                int len;
                while ((len = zipInput.read(buffer)) != -1) {
                    entryBytes += len;
                    totalBytes += len;
                    // Example: five 7 MiB entries reach 35 MiB, so the total limit trips during
                    // the fifth entry although each entry passes its own limit.
                    if (entryBytes > MAX_ENTRY_BYTES || totalBytes > MAX_TOTAL_BYTES) {
                        throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                                new byte[]{}));
                    }
                }
                zipInput.closeEntry();
            }
        }
        // An archive with no entries is rejected, so a successful summary always has at least one
        // entry.
        if (entries == 0) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        return new ZipSummary(entries, totalBytes);
    }

    /**
     * 拒绝首级路径段为保留名称的条目。
     */
    public static void checkEntryRoot(final String normalizedName) {
        // Takes the first path segment, for example "a" from "a/b", or the whole name when there
        // is no '/'. Normalized names have no empty segments, so this root is never empty.
        final int slash = normalizedName.indexOf('/');
        final String root = slash < 0 ? normalizedName : normalizedName.substring(0, slash);
        if (StringDecoder.decrypt(new byte[]{},
                new byte[]{}).equals(root) || StringDecoder.decrypt(new byte[]{},
                new byte[]{}).equals(root)) {
            throw new IllegalArgumentException(StringDecoder.appendDecoded(new byte[]{},
                    new byte[]{}, new StringBuilder(), root));
        }
    }

    /**
     * Canonical paths resolve "..", "." and symlinks. The separator is appended so that /data/out2
     * is not taken as inside /data/out.
     */
    public static void checkWithin(final File root, final File candidate) throws IOException {
        final String rootPath = root.getCanonicalPath();
        final String candidatePath = candidate.getCanonicalPath();
        if (!candidatePath.equals(rootPath)
                && !candidatePath.startsWith(new StringBuilder(rootPath).append(File.separator).toString())) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
    }

    public static void verifyArchive(final File zipFile,
                                     final BundleSpec spec) throws IOException {
        if (zipFile == null || spec == null) {
            throw new NullPointerException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        if (!zipFile.isFile()) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        final MessageDigest digest;
        try {
            // A missing digest algorithm is treated as an unrecoverable platform condition rather
            // than a bad archive.
            digest = MessageDigest.getInstance(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        } catch (NoSuchAlgorithmException ex) {
            throw new AssertionError(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}), ex);
        }
        final byte[] buffer = new byte[BUFFER_SIZE];
        // Hashes the raw archive bytes, including the zip headers, not the decompressed contents.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(zipFile))) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        final StringBuilder hex = new StringBuilder(64);
        // Masking with 0xff turns each signed byte into 0..255 before formatting, so negative
        // bytes are not sign-extended.
        for (byte b : digest.digest()) {
            hex.append(String.format(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}), b & 0xff));
        }
        if (!spec.checksum.equals(hex.toString())) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        // Runs only after the checksum matches, so the decompression pass happens only for
        // archives with the expected bytes.
        final ZipSummary summary = summarize(zipFile);
        if (summary.entryCount != spec.batchSize) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        // The total must equal maxBytes exactly; staying below it is not enough.
        if (summary.totalBytes != spec.maxBytes) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
    }

    /**
     * 校验并规范化条目名，同时记录已见的文件与目录，以拒绝重复条目及文件/目录冲突。
     */
    public static String normalizeEntryName(final String rawName,
                                            final boolean isDirectory,
                                            final HashSet<String> keys,
                                            final HashSet<String> dirs) {
        // indexOf(0) rejects names that contain a NUL character.
        if (rawName == null || rawName.isEmpty() || rawName.startsWith(StringDecoder.decrypt(new byte[]{},
                new byte[]{}))
                || rawName.contains(StringDecoder.decrypt(new byte[]{},
                new byte[]{}))
                || rawName.contains(StringDecoder.decrypt(new byte[]{},
                new byte[]{}))
                || rawName.indexOf(0) >= 0) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        String name = rawName;
        if (isDirectory && name.endsWith(StringDecoder.decrypt(new byte[]{},
                new byte[]{}))) {
            // Only directory names are trimmed here; a file name carrying the trailing marker is
            // rejected below.
            name = StringUtils.trimEnds(name, 1, 0);
        }
        // && binds tighter than ||, so this reads: the name is empty, or it is a file whose raw
        // name ends with the marker.
        if (name.isEmpty() || !isDirectory && rawName.endsWith(StringDecoder.decrypt(new byte[]{},
                new byte[]{}))) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
        }
        // Limit -1 keeps trailing empty segments, so they reach the empty-part check instead of
        // being dropped.
        final String[] parts = name.split(StringDecoder.decrypt(new byte[]{},
                new byte[]{}), -1);
        final StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[i];
            if (part.isEmpty() || part.equals(StringDecoder.decrypt(new byte[]{},
                    new byte[]{})) || part.equals(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}))) {
                throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                        new byte[]{}));
            }
            if (i > 0) {
                prefix.append('/');
            }
            prefix.append(part);
            // Checks every proper ancestor against recorded files; for example, after file "a", an
            // entry "a/b" fails at prefix "a".
            if (i < parts.length - 1 && keys.contains(prefix.toString())) {
                throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                        new byte[]{}));
            }
        }
        if (isDirectory) {
            // A directory may not reuse a file name or repeat; add returns false for a repeat.
            if (keys.contains(name) || !dirs.add(name)) {
                throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                        new byte[]{}));
            }
        } else {
            if (dirs.contains(name) || !keys.add(name)) {
                throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                        new byte[]{}));
            }
            // The child prefix catches the reverse order: after "a/b" has been recorded, a later
            // file "a" fails because "a/b" lies under it.
            final String childPrefix = name.concat(StringDecoder.decrypt(new byte[]{},
                    new byte[]{}));
            for (String existing : keys) {
                if (!existing.equals(name) && existing.startsWith(childPrefix)) {
                    throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                            new byte[]{}));
                }
            }
            // A recorded directory under this name also means the name is already in use as a
            // directory path, so the file is rejected.
            for (String existing : dirs) {
                if (existing.startsWith(childPrefix)) {
                    throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{},
                            new byte[]{}));
                }
            }
        }
        // The returned name is the relative path that extract resolves under destDir.
        return name;
    }
}
