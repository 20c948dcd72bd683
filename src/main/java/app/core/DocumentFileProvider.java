/*
 * Serves document operations from plain files under a sandbox directory inside the base directory.
 * Every path-based call goes through resolveFile, which checks the root id, creates the sandbox,
 * refuses symbolic links along the path and requires the canonical target to stay under the
 * canonical sandbox. Files are handed out as raw descriptors, and the caller owns them. A 16-byte
 * key is kept in an AtomicFile beside the sandbox and is created on its first read. A static lock
 * serializes key access across all instances.
 */
package app.core;

import android.os.ParcelFileDescriptor;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLConnection;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;

public final class DocumentFileProvider implements DocumentProvider {
    public final File sandboxDir;
    /**
     * Static, so instances that share one base directory cannot both create the key at once.
     */
    public static final Object lock = new Object();
    public final File baseDir;
    public final File keyFile;
    /**
     * The only id that verifyRootId accepts; resolvePath hands it out.
     */
    public static final String rootId = StringDecoder.decode(new byte[0], new byte[0]);

    public DocumentFileProvider(File file) {
        this.baseDir = file;
        this.sandboxDir = new File(file, StringDecoder.decode(new byte[0], new byte[0]));
        this.keyFile = new File(file, StringDecoder.decode(new byte[0], new byte[0]));
    }

    /**
     * isInterrupted does not clear the flag, so an interrupted thread fails at every later check
     * as well.
     */
    public static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException(StringDecoder.decode(new byte[0], new byte[0]));
        }
    }

    /**
     * For example, access 3 with flags 6 gives MODE_READ_WRITE | MODE_TRUNCATE | MODE_APPEND;
     * access 0 falls through to read-only.
     */
    public static int openFd(File file, int access, int flags) throws IOException {
        // access: bit 1 = read, bit 2 = write; flags: bit 2 = truncate, bit 4 = append
        int mode;
        if ((access & 2) != 0) {
            if ((access & 1) != 0) {
                mode = ParcelFileDescriptor.MODE_READ_WRITE;
            } else {
                mode = ParcelFileDescriptor.MODE_WRITE_ONLY;
            }
        } else {
            mode = ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if ((flags & 2) != 0) {
            mode |= ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if ((flags & 4) != 0) {
            mode |= ParcelFileDescriptor.MODE_APPEND;
        }
        // detachFd gives the raw descriptor to the caller, who must close it.
        return ParcelFileDescriptor.open(file, mode).detachFd();
    }

    public static void verifyRootId(String id) {
        if (!rootId.equals(id)) {
            throw new SecurityException(StringDecoder.decode(new byte[0], new byte[0]));
        }
    }

    @Override
    public final void removeEntry(String root, String path) throws IOException {
        // An empty path is the sandbox root itself, which must not be removed.
        if (path.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        // The list holds the path itself and everything below it.
        ArrayList<EntryInfo> entries = listEntries(0L, 0L, root, path);
        // Files.delete fails on a non-empty directory, so this reversed order must put children
        // ahead of their parents.
        entries.sort(Comparator.comparingInt(new IntAccessor(7)).reversed());
        for (EntryInfo entryInfo : entries) {
            // An interrupt stops the loop midway, and entries already deleted stay deleted.
            checkInterrupted();
            File target = resolveFile(root, entryInfo.key);
            Files.delete(target.toPath());
        }
    }

    @Override
    public final String resolvePath(int access, String root) throws IOException {
        if (!StringDecoder.decode(new byte[0], new byte[0]).equals(root)) {
            throw new FileNotFoundException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        // Only 1, 2 or 3 are allowed; for example, 4 gives 4 & ~3 = 4 and is rejected, and so is
        // 0.
        if (access == 0 || (access & ~3) != 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        // Getting the root id also creates the sandbox directory.
        ensureSandboxDir();
        return rootId;
    }

    @Override
    public final byte[] readSalt(String root, String id) throws IOException {
        resolvePath(1, root);
        verifyRootId(id);
        byte[] key;
        synchronized (lock) {
            // The key is never read or written through a link.
            if (Files.isSymbolicLink(this.keyFile.toPath())) {
                throw new SecurityException(StringDecoder.decode(new byte[0], new byte[0]));
            }
            AtomicFile atomicFile = new AtomicFile(this.keyFile);
            try {
                key = atomicFile.readFully();
            } catch (FileNotFoundException e) {
                // AtomicFile also uses a second, suffixed file; if either file exists, the key is
                // present but unreadable, so it is not overwritten.
                if (this.keyFile.exists() || new File(this.keyFile.getPath() + StringDecoder.decode(new byte[0], new byte[0])).exists()) {
                    throw e;
                }
                // No key stored yet: create one from 16 random bytes
                byte[] newKey = new byte[16];
                new SecureRandom().nextBytes(newKey);
                FileOutputStream stream = null;
                try {
                    stream = atomicFile.startWrite();
                    stream.write(newKey);
                    atomicFile.finishWrite(stream);
                } catch (IOException writeError) {
                    // stream stays null when startWrite itself failed, and then there is nothing
                    // to discard.
                    if (stream != null) {
                        atomicFile.failWrite(stream);
                    }
                    throw writeError;
                }
                // Reading the key back makes the returned key match what is on disk.
                key = atomicFile.readFully();
            }
            // Any other length, including an empty or short file, is an error, whether the key was
            // just created or already stored.
            if (key.length != 16) {
                throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
            }
        }
        return key;
    }

    @Override
    public final int openExisting(String root, String path, int access, int flags, long offset, long length) throws IOException {
        File file = resolveFile(root, path);
        // Directories also fail here, because only regular files may be opened.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return openFd(file, access, flags);
    }

    @Override
    public final ArrayList<EntryInfo> listEntries(long offset, long limit, String root, String path) throws IOException {
        // Paging is not supported: only offset 0 with limit 0, meaning the whole tree, is
        // accepted.
        if (offset != 0 || limit != 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        if (!resolveFile(root, path).exists()) {
            throw new FileNotFoundException(path);
        }
        ArrayList<EntryInfo> arrayList = new ArrayList<>();
        ArrayDeque arrayDeque = new ArrayDeque();
        arrayDeque.add(path);
        // Breadth-first walk over the tree below the given path
        while (!arrayDeque.isEmpty()) {
            checkInterrupted();
            String current = (String) arrayDeque.removeFirst();
            File file = resolveFile(root, current);
            boolean directory = file.isDirectory();
            if (!file.exists()) {
                throw new FileNotFoundException(current);
            }
            // Directories get an empty type; files whose name gives no guess get the fallback
            // string.
            String mimeType = directory ? "" : URLConnection.guessContentTypeFromName(file.getName());
            if (mimeType == null) {
                mimeType = StringDecoder.decode(new byte[0], new byte[0]);
            }
            // Directories report size 0, and negative modification times are clamped to 0.
            arrayList.add(new EntryInfo(current, mimeType, directory ? 0L : file.length(), Math.max(0L, file.lastModified()), directory));
            // The walk stops with an error when the 100,001st entry is added.
            if (arrayList.size() > 100000) {
                throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
            }
            if (directory) {
                String[] children = file.list();
                // File.list returns null when the directory cannot be read.
                if (children == null) {
                    throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
                }
                for (String child : children) {
                    String childPath = child;
                    // Children of the root keep their bare name; deeper entries are joined onto
                    // the parent's relative path.
                    if (!current.isEmpty()) {
                        StringBuilder builder = DrawableFactory.newStringBuilder(current);
                        childPath = StringDecoder.appendDecoded(new byte[0], new byte[0], builder, child);
                    }
                    arrayDeque.add(childPath);
                }
            }
        }
        arrayList.sort(Comparator.comparing(new FieldExtractor(4)));
        return arrayList;
    }

    @Override
    public final DocumentStat statEntry(String root, String path) throws IOException {
        File file = resolveFile(root, path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        boolean directory = file.isDirectory();
        // 16877 = directory with 0755, 33188 = regular file with 0644
        return new DocumentStat(directory ? 0L : file.length(), Math.max(0L, file.lastModified()), directory ? 16877 : 33188);
    }

    @Override
    public final void moveEntry(String root, String from, String to) throws IOException {
        // Neither end may be the sandbox root.
        if (from.isEmpty() || to.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        File source = resolveFile(root, from);
        File target = resolveFile(root, to);
        if (!source.exists()) {
            throw new FileNotFoundException(from);
        }
        // Moving an entry onto itself does nothing.
        if (source.equals(target)) {
            return;
        }
        Files.createDirectories(target.getParentFile().toPath());
        // Without options, Files.move throws FileAlreadyExistsException if the target already
        // exists.
        Files.move(source.toPath(), target.toPath());
    }

    @Override
    public final int openEntry(String root, String path, int access, int flags, boolean directory) throws IOException {
        File file = resolveFile(root, path);
        // The root can only be opened as a directory.
        if (path.isEmpty() && !directory) {
            throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        if (directory) {
            Files.createDirectories(file.toPath());
            // Directories yield no descriptor, so -1 is returned.
            return -1;
        }
        Files.createDirectories(file.getParentFile().toPath());
        // An existing file is kept and then opened with the given flags; the return value is
        // ignored.
        file.createNewFile();
        // When a directory already sits at the path, createNewFile does nothing and isFile is
        // false.
        if (!file.isFile()) {
            throw new FileAlreadyExistsException(path);
        }
        return openFd(file, access, flags);
    }

    public final void ensureSandboxDir() throws IOException {
        checkInterrupted();
        // A link at either level could redirect every later path outside the base directory.
        if (Files.isSymbolicLink(this.baseDir.toPath()) || Files.isSymbolicLink(this.sandboxDir.toPath())) {
            throw new SecurityException(StringDecoder.decode(new byte[0], new byte[0]));
        }
        Files.createDirectories(this.sandboxDir.toPath());
        // Checked again without following links, because createDirectories accepts a directory
        // that already exists.
        if (!Files.isDirectory(this.sandboxDir.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[0], new byte[0]));
        }
    }

    public final File resolveFile(String root, String path) throws IOException {
        verifyRootId(root);
        ensureSandboxDir();
        String normalized = PathUtils.normalize(path);
        File file = this.sandboxDir;
        byte[] bArr = new byte[1];
        bArr[0] = -53;
        // Refuse any symbolic link along the path
        for (String part : normalized.split(StringDecoder.decode(bArr, new byte[0]))) {
            // Empty parts, such as from repeated separators, are skipped.
            if (!part.isEmpty()) {
                file = new File(file, part);
                // Each prefix is checked, so a link in any middle directory is refused as well as
                // one at the end.
                if (Files.isSymbolicLink(file.toPath())) {
                    throw new SecurityException(StringDecoder.decode(new byte[0], new byte[0]));
                }
            }
        }
        String relative = PathUtils.normalize(normalized);
        File canonicalRoot = this.sandboxDir.getCanonicalFile();
        File canonicalTarget = new File(canonicalRoot, relative).getCanonicalFile();
        // The resolved file must stay inside the sandbox directory
        if (canonicalTarget.toPath().startsWith(canonicalRoot.toPath())) {
            return canonicalTarget;
        }
        throw new PathUtils.PathEscapeException(PathUtils.PathErrorCode.ESCAPE);
    }
}
