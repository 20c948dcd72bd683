package app.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AtomicFiles {

    /** Marker file written last during staging; its presence in a published directory means the copy completed. */
    public static final String markerFileName = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Data file that is copied on its own into the staged directory.
     */
    public static final String dataFileName = StringDecoder.decode(new byte[]{}, new byte[]{});

    /** Returns whether |name| is one of the file names reserved by this class. */
    public static boolean isReservedName(String name) {
        return name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.equals(markerFileName)
                || name.equals(dataFileName)
                || name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Replaces |target| with a copy of |source|. The copy is staged next to |target| and then
     * moved into place; a marker file holding |content| marks a completed copy.
     *
     * @param source  Path to a directory, which may be absent.
     * @param target  Path whose parent is an existing directory.
     * @param content  content written to the marker file.
     * @throws IOException if the arguments are invalid or copying fails.
     */
    public static void atomicReplaceDirectory(Path source, Path target, String content, SdkHelper callback) throws IOException {
        if (!content.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Check security constraints of the source
        boolean srcExists = Files.exists(source, LinkOption.NOFOLLOW_LINKS);
        if (srcExists && !Files.isDirectory(source, LinkOption.NOFOLLOW_LINKS) || !Files.isDirectory(target.getParent(), LinkOption.NOFOLLOW_LINKS))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Path srcRealPath = srcExists
                ? source.toRealPath()
                : source.getParent().toRealPath().resolve(source.getFileName());
        // Path.startsWith also covers equality.
        if (target.getParent().toRealPath().resolve(target.getFileName()).startsWith(srcRealPath))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Path newPath = target.resolveSibling(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Path oldPath = target.resolveSibling(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // If |target| already carries the marker, only leftovers are cleaned up
        if (verifyMarker(target, content)) {
            verifyFlatDirectory(oldPath);
            deleteRecursively(oldPath);
            requireDirectoryOrAbsent(newPath);
            deleteRecursively(newPath);
            return;
        }
        // |target| and the backup may hold nothing but the one expected file
        verifyFlatDirectory(target);
        verifyFlatDirectory(oldPath);
        // A leftover backup is restored if |target| is missing, else dropped
        if (Files.exists(oldPath, LinkOption.NOFOLLOW_LINKS)) {
            if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS))
                Files.move(oldPath, target, StandardCopyOption.ATOMIC_MOVE);
            else
                deleteRecursively(oldPath);
        }
        // Reuse a completed |newPath| or start a fresh one
        requireDirectoryOrAbsent(newPath);
        final boolean isStaged = verifyMarker(newPath, content);
        if (!isStaged) {
            deleteRecursively(newPath);
            Files.createDirectory(newPath);
        }
        try {
            // Stage the |source| to |newPath|
            if (!isStaged && srcExists) {
                Map<String, Path> copiedHardlinks = new HashMap<>();
                TreeCopier tc = new TreeCopier(newPath, source, copiedHardlinks, callback);
                Files.walkFileTree(source, tc);
            }
            // Stage the file
            copyDataFile(target, newPath, callback);
            // Finally stage a marker file
            if (!isStaged) {
                try (FileOutputStream fos = new FileOutputStream(newPath.resolve(markerFileName).toFile())) {
                    fos.write(content.getBytes(StandardCharsets.UTF_8));
                    fos.getFD().sync();
                }
            }
            // Initiate the swap and cleanup
            if (Files.exists(target, LinkOption.NOFOLLOW_LINKS))
                Files.move(target, oldPath, StandardCopyOption.ATOMIC_MOVE);
            Files.move(newPath, target, StandardCopyOption.ATOMIC_MOVE); // |newPath| no longer exists within
            deleteRecursively(oldPath);
        } catch (IOException e) {
            // Attempt recovery
            if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS) && Files.exists(oldPath, LinkOption.NOFOLLOW_LINKS)) {
                try {
                    Files.move(oldPath, target, StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException ex) {
                    e.addSuppressed(ex);
                }
            }
            // propagate
            throw e;
        } finally {
            deleteRecursively(newPath);
        }
    }

    /** Copies non-zero blocks to |target|, emptied first, skipping all-zero blocks, and then sets the final length. */
    public static void copySparseFile(Path source, Path target) throws IOException {
        byte[] buffer = new byte[128 * 1024];
        try (FileInputStream is = new FileInputStream(source.toFile())) {
            long pos = 0;
            try (RandomAccessFile raf = new RandomAccessFile(target.toFile(), StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                raf.setLength(0);
                int n;
                while ((n = is.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted())
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    boolean allZeros = true;
                    for (int i = 0; i < n; i++) {
                        if (buffer[i] != 0) {
                            allZeros = false;
                            break;
                        }
                    }
                    pos += n;
                    if (allZeros) {
                        raf.seek(pos);
                        continue;
                    }
                    raf.write(buffer, 0, n);
                }
                raf.setLength(pos);
                raf.getFD().sync();
            }
        }
    }

    /** Returns whether |src| or a fixed sibling of it carries the marker for |contentId|. */
    public static boolean isContentPresent(Path src, String contentId) throws IOException {
        return verifyMarker(src, contentId)
                || verifyMarker(src.resolveSibling(StringDecoder.decode(new byte[]{}, new byte[]{})), contentId);
    }

    /** Returns whether |path| holds a marker file; throws if that marker does not hold |content|. */
    public static boolean verifyMarker(Path path, String content) throws IOException {
        final Path marker = path.resolve(markerFileName);
        if (!Files.exists(marker, LinkOption.NOFOLLOW_LINKS))
            return false;
        if (!Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)
                || !Files.isRegularFile(marker, LinkOption.NOFOLLOW_LINKS)
                || !content.equals(new String(Files.readAllBytes(marker), StandardCharsets.UTF_8)))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return true;
    }

    /**
     * Stages the target file to |dir|, including intermediate directories.
     */
    public static void copyDataFile(Path target, Path dir, SdkHelper callback) throws IOException {
        final Path srcFile = target.resolve(dataFileName);
        if (!Files.isRegularFile(srcFile, LinkOption.NOFOLLOW_LINKS))
            return;

        // 1) Recreate directories where necessary.
        Path targetDirectory = dir;
        for (Iterator<Path> iterator = target.relativize(srcFile.getParent()).iterator(); iterator.hasNext(); ) {
            Path component = iterator.next();
            targetDirectory = targetDirectory.resolve(component);
            target = target.resolve(component);
            if (!Files.exists(targetDirectory, LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectory(targetDirectory);
                callback.copyExtendedAttributes(target, targetDirectory);
                Files.setPosixFilePermissions(targetDirectory, Files.getPosixFilePermissions(target));
            } else if (!Files.isDirectory(targetDirectory, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        // 2) Stage the data file.
        final Path targetFile = dir.resolve(dataFileName);
        copySparseFile(srcFile, targetFile);
        callback.copyExtendedAttributes(srcFile, targetFile);
        Files.setPosixFilePermissions(targetFile, Files.getPosixFilePermissions(srcFile));
    }

    /**
     * Deletes the path recursively, making directories writable and executable first.
     */
    public static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS))
            return;
        Files.walkFileTree(path, new SimpleFileVisitor() {
            @Override
            public FileVisitResult preVisitDirectory(Object o, BasicFileAttributes attrs) throws IOException {
                Path arg = (Path) o;
                arg.toFile().setWritable(true, true);
                arg.toFile().setExecutable(true, true);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Object o, BasicFileAttributes basicFileAttributes) throws IOException {
                Path arg = (Path) o;
                Files.delete(arg);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Object o, IOException e) throws IOException {
                Path arg = (Path) o;
                if (e != null) {
                    throw e;
                }
                Files.delete(arg);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** Throws unless |parent| is absent or a directory whose only file is the one expected regular file. */
    public static void verifyFlatDirectory(Path parent) throws IOException {
        if (!Files.exists(parent, LinkOption.NOFOLLOW_LINKS))
            return;
        if (!Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        Files.walkFileTree(parent, new SimpleFileVisitor() {
            @Override
            public FileVisitResult visitFile(Object o, BasicFileAttributes a) throws IOException {
                Path file = (Path) o;
                if (!a.isRegularFile()
                        || !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(parent.relativize(file).toString())) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    public static void requireDirectoryOrAbsent(Path path) throws IOException {
        if (Files.exists(path, LinkOption.NOFOLLOW_LINKS) && !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public interface Callback {}
}
