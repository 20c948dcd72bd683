/*
 * Stores small key-addressed records on disk under a fixed tree of root, base, temporary and entry
 * directories, and sets owner and mode on what it creates. writeEntry builds a descriptor under a
 * freshly supplied id, writes it into a staging directory inside tempDir and syncs it. It then
 * moves the whole staging directory into entryDir, so the final name appears only after the write
 * has finished. readEntry finds a file in entryDir by a pattern-checked key, refuses links,
 * non-regular files and out-of-range sizes, and checks the parsed key. The static helpers keep
 * names inside their parent and remove trees without following links.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class FileCache {
    public static final String ENTRY_FILE_NAME = StringDecoder.decode(
            new byte[]{},
            new byte[]{});
    /**
     * readEntry accepts only keys that fully match this pattern, and checks this before any path
     * is built from the key.
     */
    public static final Pattern KEY_PATTERN = Pattern.compile(StringDecoder.decode(
            new byte[]{},
            new byte[]{}));
    public final File rootDir;
    /**
     * tempDir and entryDir both sit under baseDir, so staging and final entries share one parent
     * tree.
     */
    public final File baseDir;
    public final File tempDir;
    public final File entryDir;
    /**
     * The constructor always sets a FilePermissionSetter, which is why ensureDirectory and
     * writeEntry can cast to it.
     */
    public final StagedTreeInstaller.PermissionSetter ownerSetter;
    /**
     * writeEntry calls this once per write and uses the result as the descriptor id and as the
     * base of the staging and final names.
     */
    public final Supplier<String> idSupplier;

    public FileCache(File rootDir) {
        FilePermissionSetter ownerSetter = new FilePermissionSetter();
        DefaultEvictor idSupplier = new DefaultEvictor();
        this.rootDir = rootDir;
        this.baseDir = new File(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.tempDir = new File(baseDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.entryDir = new File(baseDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.ownerSetter = ownerSetter;
        this.idSupplier = idSupplier;
    }

    public static void deleteRecursively(Path path) throws IOException {
        LinkOption[] linkOptions = new LinkOption[1];
        LinkOption linkOption = LinkOption.NOFOLLOW_LINKS;
        linkOptions[0] = linkOption;
        if (!Files.exists(path, linkOptions)) {
            return;
        }
        // The existence check does not follow links, so a dangling link also reaches this point; a
        // link is deleted itself and its target is never entered.
        if (Files.isSymbolicLink(path)) {
            Files.deleteIfExists(path);
            return;
        }
        if (!Files.isDirectory(path, linkOption)) {
            Files.deleteIfExists(path);
            return;
        }
        File[] childFiles = path.toFile().listFiles();
        // listFiles returns null when a directory cannot be listed; that case falls through to the
        // exception, so it is reported rather than skipped.
        if (childFiles != null) {
            // Children are removed first because a directory must be empty before deleteIfExists
            // can remove it.
            for (File childFile : childFiles) {
                deleteRecursively(childFile.toPath());
            }
            Files.deleteIfExists(path);
            return;
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static File resolveChild(File parent, String name) throws IOException {
        File child = new File(parent, name);
        // Comparing canonical forms rejects a name with a separator or "..", or one that resolves
        // through a link elsewhere; for example "../x" has a canonical parent one level above
        // parent and throws, while a plain name returns the child as built.
        if (parent.getCanonicalFile().equals(child.getCanonicalFile().getParentFile())) {
            return child;
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static void moveAtomically(File source, File destination) throws IOException {
        try {
            // Only AtomicMoveNotSupportedException leads to the plain move; any other failure
            // propagates.
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source.toPath(), destination.toPath());
        }
    }

    /**
     * Missing directories are created along with their parents, but an existing link or
     * non-directory throws; owner and mode are applied on every call, so an existing directory is
     * reset too.
     */
    public final void ensureDirectory(File file) throws IOException {
        Path path = file.toPath();
        LinkOption[] linkOptions = new LinkOption[1];
        LinkOption linkOption = LinkOption.NOFOLLOW_LINKS;
        linkOptions[0] = linkOption;
        if (Files.exists(path, linkOptions)) {
            if (Files.isSymbolicLink(path) || !Files.isDirectory(path, linkOption)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            Files.createDirectories(path);
        }
        // owner 1000:1000, mode 0700
        ((FilePermissionSetter) this.ownerSetter).apply(file, 1000, 1000, 448);
    }

    public final synchronized PropertyRecord readEntry(String key) throws IOException {
        File file;
        // Returns null when the entry directory or the entry file is absent, but throws for a bad
        // key or anything of the wrong kind.
        if (key == null || !KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        Path entryPath = this.entryDir.toPath();
        LinkOption[] linkOptions = new LinkOption[1];
        LinkOption linkOption = LinkOption.NOFOLLOW_LINKS;
        linkOptions[0] = linkOption;
        if (!Files.exists(entryPath, linkOptions)) {
            return null;
        }
        if (!Files.isSymbolicLink(this.entryDir.toPath()) && Files.isDirectory(this.entryDir.toPath(), linkOption)) {
            file = resolveChild(this.entryDir, key.concat(StringDecoder.decode(new byte[]{}, new byte[]{})));
            if (!Files.exists(file.toPath(), linkOption)) {
                return null;
            }
        } else {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Only a regular, non-link file of 1 to 4096 bytes is parsed; for example an empty file or
        // a 5000-byte file throws.
        if (!Files.isSymbolicLink(file.toPath()) && Files.isRegularFile(file.toPath(), linkOption) && file.length() > 0L && file.length() <= 4096L) {
            PropertyRecord recordobj = PropertyRecord.parse(Files.readAllBytes(file.toPath()));
            // A file holding a different key is treated as an error, not as a miss.
            if (key.equals(recordobj.key)) {
                return recordobj;
            }
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Returns the descriptor it wrote; on an IOException or RuntimeException after the staging
     * directory exists, that directory is deleted and the same error is rethrown.
     */
    public final ResourceDescriptor writeEntry(String domain, int revision, String metadata) throws IOException {
        StagedTreeInstaller.PermissionSetter cacheOwnerSetter = this.ownerSetter;
        String id = this.idSupplier.get();
        ResourceDescriptor cacheEntrymetadata = new ResourceDescriptor(id, revision, domain, metadata);
        // Parents are ensured before children, so each call finds its parent already in place.
        ensureDirectory(this.rootDir);
        ensureDirectory(this.baseDir);
        ensureDirectory(this.tempDir);
        ensureDirectory(this.entryDir);
        File stagingEntryDir = resolveChild(this.tempDir, id.concat(StringDecoder.decode(new byte[]{}, new byte[]{})));
        File tempEntryFile = resolveChild(this.entryDir, id.concat(StringDecoder.decode(new byte[]{}, new byte[]{})));
        Path path = stagingEntryDir.toPath();
        LinkOption[] linkOptions = new LinkOption[1];
        LinkOption linkOption = LinkOption.NOFOLLOW_LINKS;
        linkOptions[0] = linkOption;
        // An id is never reused: if the staging path or the final path already exists, the write
        // throws instead of overwriting.
        if (!Files.exists(path, linkOptions) && !Files.exists(tempEntryFile.toPath(), linkOption)) {
            Files.createDirectory(stagingEntryDir.toPath());
            try {
                // owner 1000:1000, mode 0700
                ((FilePermissionSetter) cacheOwnerSetter).apply(stagingEntryDir, 1000, 1000, 448);
                File metadataFile = resolveChild(stagingEntryDir, ENTRY_FILE_NAME);
                try (FileOutputStream out = new FileOutputStream(metadataFile)) {
                    out.write(cacheEntrymetadata.toBytes());
                    // The data is synced to storage before the move, so the entry that appears in
                    // entryDir already holds the full metadata.
                    out.getFD().sync();
                }
                // owner 1000:1000, mode 0600
                ((FilePermissionSetter) cacheOwnerSetter).apply(metadataFile, 1000, 1000, 384);
                // The move comes last, after contents and permissions are set.
                moveAtomically(stagingEntryDir, tempEntryFile);
                return cacheEntrymetadata;
            } catch (IOException | RuntimeException writeError) {
                deleteRecursively(stagingEntryDir.toPath());
                throw writeError;
            }
        } else {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /** An entry record of a file cache (FileCacheEntry: file, key, times, index). */
    public interface Storage {
    }
}
