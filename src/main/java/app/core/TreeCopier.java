package app.core;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;

/**
 * Copies a directory tree into a staging directory for AtomicFiles: files are copied, symbolic
 * links as links, files seen before under another name (hard links) are linked again, and
 * permissions and extended attributes go along.
 */
public final class TreeCopier extends SimpleFileVisitor<Path> {
    public final Path target;
    public final Path source;
    public final Map<String, Path> copiedHardlinks;
    public final SdkHelper callback;

    public TreeCopier(Path target, Path source, Map<String, Path> copiedHardlinks, SdkHelper callback) {
        this.target = target;
        this.source = source;
        this.copiedHardlinks = copiedHardlinks;
        this.callback = callback;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        Path copy = target.resolve(source.relativize(dir).toString());
        if (!Files.isDirectory(copy, LinkOption.NOFOLLOW_LINKS)) {
            Files.createDirectory(copy);
        }
        callback.copyExtendedAttributes(dir, copy);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        if (exc != null) {
            throw exc;
        }
        Path copy = target.resolve(source.relativize(dir).toString());
        Files.setPosixFilePermissions(copy, Files.getPosixFilePermissions(dir, LinkOption.NOFOLLOW_LINKS));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Path copy = target.resolve(source.relativize(file).toString());
        if (attrs.isSymbolicLink()) {
            Files.createSymbolicLink(copy, Files.readSymbolicLink(file));
            return FileVisitResult.CONTINUE;
        }
        if (!attrs.isRegularFile()) {
            throw new IOException(file.toString());
        }
        Object key = attrs.fileKey();
        Path linked = key == null ? null : copiedHardlinks.get(key.toString());
        if (linked != null) {
            Files.createLink(copy, linked);
            return FileVisitResult.CONTINUE;
        }
        Files.copy(file, copy, LinkOption.NOFOLLOW_LINKS);
        callback.copyExtendedAttributes(file, copy);
        Files.setPosixFilePermissions(copy, Files.getPosixFilePermissions(file, LinkOption.NOFOLLOW_LINKS));
        if (key != null) {
            copiedHardlinks.put(key.toString(), copy);
        }
        return FileVisitResult.CONTINUE;
    }
}
