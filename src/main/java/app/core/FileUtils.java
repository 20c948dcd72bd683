/*
 * Filesystem helpers for durable moves, contained path resolution, bounded copying with an
 * optional digest, recursive deletion and byte formatting. moveAtomic relies on fsyncDirectory so
 * a rename survives a crash, and copyWithDigest can feed a digest from newDigest while enforcing a
 * size cap.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class FileUtils {

    public static void fsyncDirectory(Path dir) throws IOException {
        // Opens the directory itself for reading so force(true) can flush its entries; if force
        // throws, the channel is closed and any close failure is attached as suppressed.
        FileChannel ch = FileChannel.open(dir, StandardOpenOption.READ);
        try {
            ch.force(true);
        } catch (Throwable th) {
            if (ch != null) {
                try {
                    ch.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        ch.close();
    }

    public static void moveAtomic(Path src, Path dest) throws IOException {
        Files.move(src, dest, StandardCopyOption.ATOMIC_MOVE);
        // The source directory is synced first; the destination directory is synced only when it
        // differs, so a rename within one directory costs one sync.
        fsyncDirectory(src.getParent());
        Path dst = dest.getParent();
        Path parent = src.getParent();
        if (!parent.equals(dst)) {
            fsyncDirectory(dest.getParent());
        }
    }

    /**
     * Resolves path under root and rejects results that escape root after normalization, inputs
     * with a certain prefix, or inputs containing a NUL character.
     */
    public static Path resolveSafely(Path root, String path) throws IOException {
        Path child = root.resolve(path).normalize();
        if (!child.startsWith(root) || path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) || path.indexOf(0) >= 0) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (Files.isSymbolicLink(root)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        Path current = root;
        // Walks each component from root to the target and fails if any intermediate or final
        // component is a symbolic link, so a link cannot redirect the path outside root.
        for (Path part : root.relativize(child)) {
            current = current.resolve(part);
            if (Files.isSymbolicLink(current)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        return child;
    }

    public static long copyWithDigest(InputStream in, OutputStream out, long limit, MessageDigest digest) throws IOException {
        byte[] buf = new byte[131072];
        long total = 0;
        while (true) {
            int read = in.read(buf);
            int n = read;
            if (read == -1) {
                return total;
            }
            // The interrupt check runs after each read and before counting, so an interrupted
            // thread stops after at most one more buffer.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            total += (long) n;
            // The limit is checked before writing, so the chunk that crosses it is never written.
            // For example, with limit 100 and two reads of 60, the first chunk is written and the
            // second throws at total 120.
            if (total > limit) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // Both out and digest may be null, so the method can just count bytes, just hash, or
            // do both.
            if (out != null) {
                out.write(buf, 0, n);
            }
            if (digest != null) {
                digest.update(buf, 0, n);
            }
        }
    }

    public static void deleteRecursively(Path root) throws IOException {
        // A missing root is a no-op; NOFOLLOW_LINKS makes a dangling link at root count as
        // present.
        if (!Files.exists(root, new LinkOption[]{LinkOption.NOFOLLOW_LINKS})) {
            return;
        }
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
                Files.delete(f);
                return FileVisitResult.CONTINUE;
            }

            // Directories are deleted after their contents; a listing error on the directory is
            // rethrown instead of attempting the delete.
            public FileVisitResult postVisitDirectory(Path d, IOException exc) throws IOException {
                if (exc != null) {
                    throw exc;
                }
                Files.delete(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    public static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is treated as impossible on this platform and surfaces as an
            // AssertionError rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    public static String formatBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            Locale locale = Locale.ROOT;
            String fmt = StringDecoder.decode(new byte[]{}, new byte[]{});
            Object[] objArr = new Object[1];
            // Masking with 255 turns the signed byte into 0 to 255, so -1 formats as 255 rather
            // than a negative number.
            objArr[0] = Integer.valueOf(b & 255);
            sb.append(String.format(locale, fmt, objArr));
        }
        return sb.toString();
    }
}
