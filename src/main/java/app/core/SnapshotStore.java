package app.core;

import android.system.ErrnoException;
import android.system.Os;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SnapshotStore {
    public interface SnapshotListener {
        void onRestored(String profile) throws IOException;
    }

    public interface ProfileLookup {
        Manifests.Manifest lookup(String profile) throws IOException;
    }

    public interface SnapshotLock {
        void acquire() throws IOException;
    }

    public static final class SnapshotInfo {
        public final String snapshotId;
        public final String tag;
        public final long createdAt;
        public final long size;

        public SnapshotInfo(long createdAt, long size, String snapshotId, String tag) {
            this.snapshotId = snapshotId;
            this.tag = tag;
            this.createdAt = createdAt;
            this.size = size;
        }
    }

    public interface ContentStore {}

    public interface PathMover {
        void move(Path source, Path destination) throws IOException;
    }
    private static final long STREAM_LIMIT = 16L << 30;
    private static final long ARCHIVE_LIMIT = 64L << 30;
    private static final long MANIFEST_LIMIT = 32L << 20;
    private static final long ENTRY_COUNT_LIMIT = 100_000;
    public static final String[] requiredFiles = {};
    public final ProfileLookup profiles;
    public final Path storeDir;
    public final String name;
    public final Path dataDir;
    public final Path stagingDir;
    public final SnapshotListener listener;
    public final ContentStore contentStore;
    public final PathMover linker;
    public final SnapshotLock lock;

    public SnapshotStore(
            File storeDir,
            String snapshotTag,
            File dataDir,
            SnapshotLock lock,
            FileCodec contentStore,
            ProfileLookup profileLookup,
            PathMover pathMover,
            SnapshotListener snapshotListener) throws IOException {
        if (dataDir == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (snapshotTag == null || !snapshotTag.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.storeDir = storeDir.getCanonicalFile().toPath();
        this.dataDir = dataDir.getCanonicalFile().toPath();
        if (this.storeDir.startsWith(this.dataDir)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.stagingDir = this.dataDir.getParent().resolve(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.name = snapshotTag;
        this.lock = lock;
        this.contentStore = contentStore;
        this.profiles = profileLookup;
        this.linker = pathMover;
        this.listener = snapshotListener;
    }

    public static long checkEntry(ZipFile zipFile, JSONObject entry, HashSet<String> names, boolean verifyChecksum) throws IOException {
        String name = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
        String checksum = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
        long size = getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
        if (!name.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || !names.add(name) || !checksum.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || size < 0 || size > STREAM_LIMIT) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        ZipEntry entry_ = zipFile.getEntry(name);
        if (entry_ == null || entry_.getSize() != size) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (verifyChecksum) {
            MessageDigest digest = FileUtils.newDigest();
            try (InputStream input = zipFile.getInputStream(entry_)) {
                if (FileUtils.copyWithDigest(input, null, size, digest) != size || !FileUtils.formatBytes(digest.digest()).equals(checksum)) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        }
        return size;
    }

    public static void validateLinkTarget(String entryPath, String linkTarget, String basePath) throws IOException {
        if (linkTarget.isEmpty() || linkTarget.indexOf(0) >= 0 || linkTarget.length() > 4096) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (linkTarget.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            if (!linkTarget.startsWith(basePath + StringDecoder.decode(new byte[]{}, new byte[]{})) || !Paths.get(linkTarget).normalize().toString().equals(linkTarget)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            return;
        }
        Path parent = Paths.get(entryPath).getParent();
        if ((parent == null ? Paths.get("") : parent).resolve(linkTarget).normalize().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static JSONObject readManifest(Path snapshotFile, boolean readMode) throws IOException {
        if (!Files.isRegularFile(snapshotFile, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try (ZipFile zipFile = new ZipFile(snapshotFile.toFile())) {
            ZipEntry manifestEntry = zipFile.getEntry(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (manifestEntry == null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
            try (InputStream input = zipFile.getInputStream(manifestEntry)) {
                FileUtils.copyWithDigest(input, manifestBytes, MANIFEST_LIMIT, null);
            }
            JSONObject manifest = parseJson(manifestBytes.toByteArray());
            if (getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest) != 1L) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            Manifests.validateName(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest));
            long uid = getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
            if (uid < 10000L || uid > 19999L || getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest) < 0) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            int appUid = (int) uid;
            String basePath = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
            if (!basePath.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) || !Paths.get(basePath).normalize().toString().equals(basePath)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            JSONArray files = getArray(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
            JSONArray links = getArray(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
            if (files.length() < 1 || files.length() > 128 || links.length() > ENTRY_COUNT_LIMIT) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            HashSet<String> retainedEntries = new HashSet<>();
            HashSet<String> requiredNames = new HashSet<>();
            HashSet<String> symbolicLinks = new HashSet<>();
            HashSet<String> directoryLinks = new HashSet<>();
            HashSet<String> activeEntries = new HashSet<>();
            long[] totalXattrBytes = new long[]{0};
            long total = 0;
            for (int i = 0; i < files.length(); i++) {
                JSONObject object = getObject(files, i);
                String name = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object);
                if (!name.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || name.length() > 128 || !requiredNames.add(name)) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                total += checkEntry(zipFile, object, retainedEntries, readMode);
                if (total > ARCHIVE_LIMIT) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            if (!requiredNames.contains("")) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            for (int i = 0; i < links.length(); i++) {
                JSONObject object = getObject(links, i);
                String name = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object);
                String target = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object);
                if (!Arrays.asList(requiredFiles).contains(name) || target.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) || target.indexOf('\u0000') >= 0 || (!target.isEmpty() && (target.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) || !Paths.get(target).normalize().toString().equals(target) || Paths.get(target).startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))) || !symbolicLinks.add(name + StringDecoder.decode(new byte[]{}, new byte[]{}) + target)) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                if (!target.isEmpty()) {
                    Path linkParent = Paths.get(target).getParent();
                    if (!activeEntries.contains(name + StringDecoder.decode(new byte[]{}, new byte[]{}) + (linkParent == null ? "" : linkParent.toString()))) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
                String type = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object);
                getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), object);
                if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    activeEntries.add(name + StringDecoder.decode(new byte[]{}, new byte[]{}) + target);
                }
                if (target.isEmpty() && !type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    validateLinkTarget(target, getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object), basePath);
                } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    if (!directoryLinks.contains(name + StringDecoder.decode(new byte[]{}, new byte[]{}) + getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object))) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                } else {
                    if (!type.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && !type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                    FileCodec.encode(decodeBase64(object), appUid, appUid, isContentName(name));
                    XattrSupport.accountXattrs(object, totalXattrBytes);
                    if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        total += checkEntry(zipFile, object, retainedEntries, readMode);
                        directoryLinks.add(name + StringDecoder.decode(new byte[]{}, new byte[]{}) + target);
                    }
                }
                if (total > ARCHIVE_LIMIT) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            HashSet<String> observed = new HashSet<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                if (!observed.add(entryName) || !entryName.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && !retainedEntries.contains(entryName)) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            return manifest;
        }
    }

    public static void verifyFiles(JSONObject manifest, Manifests.Manifest live) throws IOException {
        if (getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest) != live.revision) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        JSONArray array = getArray(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        if (array.length() != live.entries.size()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = getObject(array, i);
            File source = live.entries.get(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object));
            if (source != null) {
                MessageDigest digest = FileUtils.newDigest();
                try (InputStream input = Files.newInputStream(source.toPath())) {
                    FileUtils.copyWithDigest(input, null, STREAM_LIMIT, digest);
                }
                String str = FileUtils.formatBytes(digest.digest());
                if (str.equals(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object))) {
                    continue;
                }
            }
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public void writeManifest(JSONObject manifest) throws IOException {
        Path tempManifest = stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{}));
        byte[] bytes = manifest.toString().getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream output = new FileOutputStream(tempManifest.toFile())) {
            output.write(bytes);
            output.getFD().sync();
        }
        FileUtils.moveAtomic(tempManifest, stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    public static void addZipEntry(ZipOutputStream zip, Path sourcePath, JSONObject target, long[] streamBytes, int[] archiveEntries) throws IOException {
        String zipName = StringDecoder.decode(new byte[]{}, new byte[]{}) + archiveEntries[0]++;
        MessageDigest digest = FileUtils.newDigest();
        zip.putNextEntry(new ZipEntry(zipName));
        long size;
        try (InputStream input = Files.newInputStream(sourcePath)) {
            size = FileUtils.copyWithDigest(input, zip, Math.min(STREAM_LIMIT, ARCHIVE_LIMIT - streamBytes[0]), digest);
        }
        zip.closeEntry();
        streamBytes[0] += size;
        putSafe(target, StringDecoder.decode(new byte[]{}, new byte[]{}), zipName);
        putSafe(target, StringDecoder.decode(new byte[]{}, new byte[]{}), size);
        putSafe(target, StringDecoder.decode(new byte[]{}, new byte[]{}), FileUtils.formatBytes(digest.digest()));
    }

    public static String getString(String name, JSONObject object) throws IOException {
        Object value = object.opt(name);
        if (value instanceof String) {
            return (String) value;
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(name));
    }

    public static long getLong(String name, JSONObject object) throws IOException {
        Object value = object.opt(name);
        if (!(value instanceof Integer) && !(value instanceof Long)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(name));
        }
        return ((Number) value).longValue();
    }

    public static JSONArray getArray(String name, JSONObject object) throws IOException {
        JSONArray array = object.optJSONArray(name);
        if (array == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return array;
    }

    public static JSONObject getObject(JSONArray array, int index) throws IOException {
        JSONObject object = array.optJSONObject(index);
        if (object == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return object;
    }

    public static byte[] decodeBase64(JSONObject object) throws IOException {
        try {
            return Base64.getDecoder().decode(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), object));
        } catch (IllegalArgumentException error) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), error);
        }
    }

    public static SnapshotInfo parseSnapshotInfo(String snapshotId, JSONObject manifest) throws IOException {
        String tag = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        long createdAt = getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        long size = getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        return new SnapshotInfo(createdAt, size, snapshotId, tag);
    }

    public static JSONObject readJsonFile(Path jsonFile) throws IOException {
        if (!Files.isRegularFile(jsonFile, LinkOption.NOFOLLOW_LINKS) || Files.size(jsonFile) > MANIFEST_LIMIT) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return parseJson(Files.readAllBytes(jsonFile));
    }

    public static JSONObject parseJson(byte[] payload) throws IOException {
        try {
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (JSONException error) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), error);
        }
    }

    public void restoreFiles(Path snapshotFile, JSONObject manifest, Manifests.Manifest profile, int processUid) throws IOException {
        JSONArray files = getArray(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        try (ZipFile zipFile = new ZipFile(snapshotFile.toFile())) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = getObject(files, i);
                String type = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                String name = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                Path targetPath = stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})).resolve(type);
                Path targetEntry = FileUtils.resolveSafely(targetPath, name);
                String kind = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                if (kind.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Files.createDirectories(targetEntry);
                } else if (kind.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Files.createDirectories(targetEntry.getParent());
                    extractEntry(zipFile, entry, targetEntry);
                } else if (kind.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Files.createLink(targetEntry, FileUtils.resolveSafely(targetPath, getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry)));
                } else {
                    Files.createDirectories(targetEntry.getParent());
                    String linkTarget = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                    String oldBasePath = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
                    if (linkTarget.startsWith(oldBasePath + StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        linkTarget = profile.basePath + linkTarget.substring(oldBasePath.length());
                    }
                    Files.createSymbolicLink(targetEntry, Paths.get(linkTarget));
                }
                if (kind.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) || kind.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    ((FileCodec) contentStore).write(targetEntry, FileCodec.encode(decodeBase64(entry), processUid, profile.groupId, isContentName(type)));
                    XattrSupport.restoreXattrs(targetEntry, entry);
                }
            }
            for (int i = files.length() - 1; i >= 0; i--) {
                JSONObject entry = getObject(files, i);
                String kind = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(kind) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(kind)) {
                    Path targetEntry = stagingDir
                            .resolve(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            .resolve(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry))
                            .resolve(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry));
                    Files.getFileAttributeView(targetEntry, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setTimes(FileTime.fromMillis(getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), entry)), null, null);
                    FileUtils.fsyncDirectory(targetEntry);
                }
            }
            FileUtils.fsyncDirectory(stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
    }

    public Path snapshotPath(String snapshotId) throws IOException {
        if (snapshotId == null || !snapshotId.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        String fileName = snapshotId.concat(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return FileUtils.resolveSafely(storeDir, fileName);
    }

    // Maps a data type to its per-profile directory prefix below the data directory.
    public Path resolveEntryPath(String profile, String type) throws IOException {
        Manifests.validateName(profile);
        String prefix;
        if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return FileUtils.resolveSafely(dataDir, prefix.concat(profile));
    }

    public synchronized SnapshotInfo createSnapshot(String profile) throws IOException {
        lock.acquire();
        recoverIfNeeded();
        Manifests.Manifest live = profiles.lookup(profile);
        Files.createDirectories(storeDir);
        String snapshotId = UUID.randomUUID().toString();
        Path partialPath = FileUtils.resolveSafely(storeDir, snapshotId + StringDecoder.decode(new byte[]{}, new byte[]{}));
        Path snapshotFile = snapshotPath(snapshotId);
        JSONArray files = new JSONArray();
        JSONArray links = new JSONArray();
        JSONObject manifest = jsonFromPairs(
                StringDecoder.decode(new byte[]{}, new byte[]{}), 1,
                StringDecoder.decode(new byte[]{}, new byte[]{}), name,
                StringDecoder.decode(new byte[]{}, new byte[]{}), profile,
                StringDecoder.decode(new byte[]{}, new byte[]{}), live.groupId,
                StringDecoder.decode(new byte[]{}, new byte[]{}), live.revision,
                StringDecoder.decode(new byte[]{}, new byte[]{}), live.basePath,
                StringDecoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), files,
                StringDecoder.decode(new byte[]{}, new byte[]{}), links);
        long[] streamBytes = {0L};
        long[] xattrBytes = {0L};
        int[] archiveEntries = {0};
        try {
            try (FileOutputStream output = new FileOutputStream(partialPath.toFile());
                    ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(output))) {
                for (Map.Entry<String, File> entry : live.entries.entrySet()) {
                    JSONObject record = jsonFromPairs(StringDecoder.decode(new byte[]{100, 56, 32, -28, -71}, new byte[]{}), entry.getKey());
                    addZipEntry(zip, entry.getValue().toPath(), record, streamBytes, archiveEntries);
                    files.put(record);
                }
                for (String type : requiredFiles) {
                    Path root = resolveEntryPath(profile, type);
                    if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) {
                        continue;
                    }
                    if (!Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS)) {
                        throw new IOException(StringDecoder.decode(new byte[]{-11, -122, -114, 106, -23, 106, -109, -91, 69, -3, 70, -31, 46, 97, 112, 59, 126, -70, -119, -88, -40, 34, -27, 22, -89, -97, 125, 34, 30, 126, -73, 119, -118, -37, -127, 35, -104, 127, -32}, new byte[]{}));
                    }
                    HashMap<Object, String> linkedFiles = new HashMap<>();
                    Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                        // Adds one tree entry to the manifest; regular file contents also go into the archive.
                        public void record(Path file, BasicFileAttributes attributes) throws IOException {
                            if (links.length() >= ENTRY_COUNT_LIMIT) {
                                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                            String relative = root.relativize(file).toString();
                            JSONObject record = jsonOf(
                                    StringDecoder.decode(new byte[]{}, new byte[]{}), type,
                                    StringDecoder.decode(new byte[]{}, new byte[]{}), relative,
                                    StringDecoder.decode(new byte[]{}, new byte[]{}), attributes.lastModifiedTime().toMillis());
                            if (attributes.isSymbolicLink()) {
                                String linkTarget = Files.readSymbolicLink(file).toString();
                                validateLinkTarget(relative, linkTarget, live.basePath);
                                putJson(record, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                                putJson(record, StringDecoder.decode(new byte[]{}, new byte[]{}), linkTarget);
                            } else if (attributes.isRegularFile() && attributes.fileKey() != null && linkedFiles.containsKey(attributes.fileKey())) {
                                putJson(record, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                                putJson(record, StringDecoder.decode(new byte[]{}, new byte[]{}), linkedFiles.get(attributes.fileKey()));
                            } else {
                                if (!attributes.isDirectory() && !attributes.isRegularFile()) {
                                    return;
                                }
                                byte[] metadata = ((FileCodec) contentStore).read(file);
                                int groupId = live.groupId;
                                FileCodec.encode(metadata, groupId, groupId, isContentName(type));
                                putJson(record, StringDecoder.decode(new byte[]{}, new byte[]{}), attributes.isDirectory() ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
                                putJson(record, StringDecoder.decode(new byte[]{}, new byte[]{}), Base64.getEncoder().encodeToString(metadata));
                                String xattrKey = StringDecoder.decode(new byte[]{}, new byte[]{});
                                UserDefinedFileAttributeView view = Files.getFileAttributeView(file, UserDefinedFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
                                XattrSupport.checkXattrAccess(file);
                                TreeSet<String> xattrNames = new TreeSet<>();
                                JSONArray xattrs;
                                try {
                                    if (view == null) {
                                        Collections.addAll(xattrNames, Os.listxattr(file.toString()));
                                    } else {
                                        for (String userName : view.list()) {
                                            xattrNames.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + userName);
                                        }
                                    }
                                    xattrs = new JSONArray();
                                    for (String xattrName : xattrNames) {
                                        if (!XattrSupport.isCopyable(xattrName)) {
                                            continue;
                                        }
                                        byte[] value;
                                        if (view == null) {
                                            value = Os.getxattr(file.toString(), xattrName);
                                        } else {
                                            String userName = xattrName.substring(5);
                                            int size = view.size(userName);
                                            if (size < 0 || size > 65536) {
                                                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                            }
                                            ByteBuffer buffer = ByteBuffer.allocate(size);
                                            if (view.read(userName, buffer) != size) {
                                                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                            }
                                            value = buffer.array();
                                        }
                                        if (value.length > 65536 || xattrs.length() >= 256) {
                                            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                        }
                                        xattrs.put(new JSONObject()
                                                .put(StringDecoder.decode(new byte[]{}, new byte[]{}), xattrName)
                                                .put(StringDecoder.decode(new byte[]{}, new byte[]{}), Base64.getEncoder().encodeToString(value)));
                                    }
                                    XattrSupport.addXattrBytes(xattrs, xattrBytes);
                                } catch (ErrnoException | JSONException error) {
                                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), error);
                                }
                                putJson(record, xattrKey, xattrs);
                                if (attributes.isRegularFile()) {
                                    addZipEntry(zip, file, record, streamBytes, archiveEntries);
                                    if (attributes.fileKey() != null) {
                                        linkedFiles.put(attributes.fileKey(), relative);
                                    }
                                }
                            }
                            links.put(record);
                        }

                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
                            record(dir, attributes);
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                            record(file, attributes);
                            return FileVisitResult.CONTINUE;
                        }
                    });
                }
                byte[] bytes = manifest.toString().getBytes(StandardCharsets.UTF_8);
                if (bytes.length > MANIFEST_LIMIT) {
                    throw new IOException(StringDecoder.decode(new byte[]{84, -14, 58, -22, -9, -108, 49, 54, 71, -12, 37, -99, 26, -95, 122, 70, 119, 65, -39, -114, 31, -110, 96, 58}, new byte[]{}));
                }
                zip.putNextEntry(new ZipEntry(StringDecoder.decode(new byte[]{-36, -92, -55, -91, -93, 87, -98, 58, -112, 17, 91, 16, -76}, new byte[]{})));
                zip.write(bytes);
                zip.closeEntry();
                zip.finish();
                zip.flush();
                output.getFD().sync();
            }
            lock.acquire();
            FileUtils.moveAtomic(partialPath, snapshotFile);
            return parseSnapshotInfo(snapshotId, manifest);
        } catch (IOException | RuntimeException error) {
            Files.deleteIfExists(partialPath);
            throw error;
        }
    }

    public synchronized void importSnapshot(InputStream source) throws IOException {
        Files.createDirectories(storeDir);
        String tmpId = UUID.randomUUID().toString();
        Path importPath = FileUtils.resolveSafely(storeDir, tmpId + StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            try (FileOutputStream output = new FileOutputStream(importPath.toFile())) {
                FileUtils.copyWithDigest(source, output, 69826772992L, null);
                output.getFD().sync();
            }
            JSONObject manifest = readManifest(importPath, true);
            checkTag(manifest);
            FileUtils.moveAtomic(importPath, snapshotPath(tmpId));
            parseSnapshotInfo(tmpId, manifest);
        } catch (IOException | RuntimeException error) {
            Files.deleteIfExists(importPath);
            throw error;
        }
    }

    public synchronized List<SnapshotInfo> listSnapshots(String profile) throws IOException {
        if (profile != null) {
            Manifests.validateName(profile);
        }
        if (!Files.exists(storeDir, LinkOption.NOFOLLOW_LINKS)) {
            return Collections.emptyList();
        }
        List<SnapshotInfo> snapshots = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(storeDir, StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            for (Path candidate : stream) {
                String snapshotId = candidate.getFileName().toString().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                JSONObject manifest = readManifest(snapshotPath(snapshotId), false);
                if (!name.equals(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest)) || profile != null && !profile.equals(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest))) {
                    continue;
                }
                snapshots.add(parseSnapshotInfo(snapshotId, manifest));
            }
        }
        snapshots.sort(new SnapshotComparator(0));
        return Collections.unmodifiableList(snapshots);
    }

    public synchronized void recoverIfNeeded() throws IOException {
        lock.acquire();
        if (Files.exists(stagingDir, LinkOption.NOFOLLOW_LINKS)) {
            rollback();
        }
    }

    public void checkTag(JSONObject manifest) throws IOException {
        String snapshotTag = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        if (!name.equals(snapshotTag)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public synchronized void restoreSnapshot(String snapshotId) throws IOException {
        lock.acquire();
        recoverIfNeeded();
        Path snapshotFile = snapshotPath(snapshotId);
        JSONObject manifest = readManifest(snapshotFile, true);
        checkTag(manifest);
        String profile = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        Manifests.Manifest oldProfile = profiles.lookup(profile);
        verifyFiles(manifest, oldProfile);
        int uid = (int) getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
        Files.createDirectory(stagingDir);
        FileUtils.fsyncDirectory(stagingDir.getParent());
        Files.createDirectory(stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})));
        Files.createDirectory(stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})));
        try {
            restoreFiles(snapshotFile, manifest, oldProfile, oldProfile.groupId);
            lock.acquire();
            Manifests.Manifest liveProfile = profiles.lookup(profile);
            verifyFiles(manifest, liveProfile);
            if (liveProfile.groupId != oldProfile.groupId || !liveProfile.basePath.equals(oldProfile.basePath)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            if (listener != null) {
                listener.onRestored(profile);
                JSONObject rootState = readJsonFile(stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})));
                if (!rootState.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false) || !profile.equals(rootState.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), ""))) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            } else {
                JSONArray roots = new JSONArray();
                for (String file : requiredFiles) {
                    Path targetEntry = resolveEntryPath(profile, file);
                    Path sourceEntry = stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})).resolve(file);
                    LinkOption[] linkOptionArray = new LinkOption[1];
                    linkOptionArray[0] = LinkOption.NOFOLLOW_LINKS;
                    boolean previousExists = Files.exists(sourceEntry, linkOptionArray);
                    if (previousExists && !Files.isDirectory(targetEntry.getParent(), LinkOption.NOFOLLOW_LINKS)) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                    roots.put(jsonFromPairs(StringDecoder.decode(new byte[]{}, new byte[]{}), file, StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.valueOf(Files.exists(targetEntry, LinkOption.NOFOLLOW_LINKS)), StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.valueOf(previousExists)));
                }
                JSONObject rootState = jsonFromPairs(StringDecoder.decode(new byte[]{}, new byte[]{}), profile, StringDecoder.decode(new byte[]{}, new byte[]{}), roots, StringDecoder.decode(new byte[]{}, new byte[]{}), false);
                writeManifest(rootState);
                for (String file : requiredFiles) {
                    Path targetEntry = resolveEntryPath(profile, file);
                    LinkOption[] linkOptionArray = new LinkOption[1];
                    linkOptionArray[0] = LinkOption.NOFOLLOW_LINKS;
                    if (Files.exists(targetEntry, linkOptionArray)) {
                        linker.move(targetEntry, stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})).resolve(file));
                    }
                    Path sourceEntry = stagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})).resolve(file);
                    if (Files.exists(sourceEntry, LinkOption.NOFOLLOW_LINKS)) {
                        linker.move(sourceEntry, targetEntry);
                    }
                }
                putSafe(rootState, StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.TRUE);
                writeManifest(rootState);
            }
        } catch (IOException | RuntimeException error) {
            try {
                rollback();
            } catch (IOException rollbackError) {
                error.addSuppressed(rollbackError);
            }
            throw error;
        }
        FileUtils.deleteRecursively(stagingDir);
    }

    public void rollback() throws IOException {
        Path secureStagingDir = stagingDir;
        FileUtils.resolveSafely(secureStagingDir.getParent(), secureStagingDir.getFileName().toString());
        Path stateFile = secureStagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!Files.exists(stateFile, LinkOption.NOFOLLOW_LINKS)) {
            FileUtils.deleteRecursively(secureStagingDir);
            return;
        }
        JSONObject rootState = readJsonFile(stateFile);
        if (!rootState.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false)) {
            String rootProfile = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), rootState);
            Manifests.validateName(rootProfile);
            JSONArray roots = getArray(StringDecoder.decode(new byte[]{}, new byte[]{}), rootState);
            if (roots.length() != requiredFiles.length) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            for (int i = roots.length() - 1; i >= 0; i--) {
                JSONObject entry = getObject(roots, i);
                String name = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                if (!name.equals(requiredFiles[i])) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                Path realEntry = resolveEntryPath(rootProfile, name);
                Path stagedCurrent = secureStagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})).resolve(name);
                Path stagedPrevious = secureStagingDir.resolve(StringDecoder.decode(new byte[]{}, new byte[]{})).resolve(name);
                LinkOption[] linkOptionArray = new LinkOption[1];
                linkOptionArray[0] = LinkOption.NOFOLLOW_LINKS;
                if (Files.exists(stagedCurrent, linkOptionArray)) {
                    FileUtils.deleteRecursively(realEntry);
                    FileUtils.moveAtomic(stagedCurrent, realEntry);
                } else if (!entry.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        && entry.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        && !Files.exists(stagedPrevious, LinkOption.NOFOLLOW_LINKS)) {
                    FileUtils.deleteRecursively(realEntry);
                }
            }
        }
        FileUtils.deleteRecursively(secureStagingDir);
    }

    public static boolean isContentName(String name) {
        return !name.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && !name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public synchronized Manifest runWithFiles(String id, StagedTreeInstaller callback) throws IOException {
        callback.hook.run();
        Path snapshotFile = snapshotPath(id);
        JSONObject manifest = readManifest(snapshotFile, true);
        checkTag(manifest);
        Path tmpDir = Files.createTempDirectory(storeDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        try (ZipFile zipFile = new ZipFile(snapshotFile.toFile())) {
            ArrayList<CommitRequest.Entry> splits = new ArrayList<>();
            JSONArray files = getArray(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest);
            File baseFile = null;
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = getObject(files, i);
                String splitName = getString(StringDecoder.decode(new byte[]{}, new byte[]{}), entry);
                Path targetEntry = tmpDir.resolve(i + StringDecoder.decode(new byte[]{}, new byte[]{}));
                extractEntry(zipFile, entry, targetEntry);
                if (splitName.isEmpty()) {
                    baseFile = targetEntry.toFile();
                } else {
                    splits.add(new CommitRequest.Entry(targetEntry.toFile(), splitName));
                }
            }
            return callback.commitFromFiles(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest), getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), manifest), baseFile, splits);
        } finally {
            FileUtils.deleteRecursively(tmpDir);
        }
    }

    public static void extractEntry(ZipFile archive, JSONObject metadata, Path destination) throws IOException {
        ZipEntry archiveEntry = archive.getEntry(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), metadata));
        if (archiveEntry == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        MessageDigest digest = FileUtils.newDigest();
        long size;
        try (InputStream input = archive.getInputStream(archiveEntry); FileOutputStream output = new FileOutputStream(destination.toFile())) {
            size = FileUtils.copyWithDigest(input, output, getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), metadata), digest);
            output.getFD().sync();
        }
        if (size != getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), metadata) || !FileUtils.formatBytes(digest.digest()).equals(getString(StringDecoder.decode(new byte[]{}, new byte[]{}), metadata))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static JSONObject jsonOf(Object... keyValues) {
        return jsonFromPairs(keyValues);
    }

    public static JSONObject jsonFromPairs(Object... keyValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            putSafe(object, (String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    public static void putSafe(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException error) {
            throw new IllegalArgumentException(error);
        }
    }

    public static void putJson(JSONObject object, String key, Object value) {
        putSafe(object, key, value);
    }
}
