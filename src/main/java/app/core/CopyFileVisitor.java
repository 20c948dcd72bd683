package app.core;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/** Copies a tree (directories, files, symbolic links as links) from a source root to a destination. */
public final class CopyFileVisitor extends SimpleFileVisitor<Path> {
    public final Path destination;
    public final Path sourceRoot;

    public CopyFileVisitor(Path destination, Path sourceRoot) {
        this.destination = destination;
        this.sourceRoot = sourceRoot;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        Files.createDirectories(destination.resolve(sourceRoot.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.copy(file, destination.resolve(sourceRoot.relativize(file).toString()),
                StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
        return FileVisitResult.CONTINUE;
    }
}
