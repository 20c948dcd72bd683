/*
 * Unpacks a zip archive into a fresh temporary directory, after checking that its entry names
 * exactly match an expected set, then loads a module descriptor from one extracted file. open
 * drives the flow: size and entry checks, four size-capped copies through copyEntry, the
 * descriptor load, and cleanup through deleteRecursively on any failure. On success the directory
 * belongs to the returned bundle, and close deletes it.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class TempZipBundle implements AutoCloseable {
    public final Path dir;
    public final File dirFile;
    public final ModuleDescriptor manifest;

    public TempZipBundle(final Path dir, final ModuleDescriptor manifest) {
        this.dir = dir; this.dirFile = dir.resolve(StringDecoder.decode(new byte[]{},new byte[]{})).toFile(); this.manifest = manifest;
    }

    public static TempZipBundle open(final File zip, final File root, final ImportProgress progress) throws IOException {
        // Non-files and archives over 17 GiB (17 × 1024³ = 18,253,611,008 bytes) are rejected
        // before any directory is created.
        if (!zip.isFile() || zip.length() > 17L * 1024 * 1024 * 1024) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
        Files.createDirectories(root.toPath());
        final Path dir = Files.createTempDirectory(root.toPath(), StringDecoder.decode(new byte[]{},new byte[]{}));
        boolean committed = false;
        try (ZipFile z = new ZipFile(zip)) {
            final Set<String> allowed = new HashSet<>(Arrays.asList(new String[]{}));
            final Set<String> seen = new HashSet<>();
            for (Enumeration<? extends ZipEntry> entries = z.entries(); entries.hasMoreElements();) {
                final ZipEntry entry = entries.nextElement();
                // Each entry must be a file, carry an allowed name, and appear only once; a
                // repeated name makes seen.add return false.
                if (entry.isDirectory() || !allowed.contains(entry.getName()) || !seen.add(entry.getName())) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            // Set equality adds the reverse rule, so an archive missing any allowed name also
            // fails.
            if (!seen.equals(allowed)) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            // Per-entry caps differ: 16 GiB for this first copy, then 4096 bytes, 1 MiB and 16 KiB
            // for the next three.
            copyEntry(z, StringDecoder.decode(new byte[]{},new byte[]{}), dir.resolve(StringDecoder.decode(new byte[]{},new byte[]{})), 16L*1024*1024*1024, progress);
            // only the first entry reports progress to the caller
            final CopyProgress.Listener silent = CopyProgress.Listener.NONE;
            copyEntry(z, StringDecoder.decode(new byte[]{},new byte[]{}), dir.resolve(StringDecoder.decode(new byte[]{},new byte[]{})), 4096, silent);
            copyEntry(z, StringDecoder.decode(new byte[]{},new byte[]{}), dir.resolve(StringDecoder.decode(new byte[]{},new byte[]{})), 1024*1024, silent);
            copyEntry(z, StringDecoder.decode(new byte[]{},new byte[]{}), dir.resolve(StringDecoder.decode(new byte[]{},new byte[]{})), 16*1024, silent);
            // The descriptor is read from the extracted copy only after all four copies have
            // passed their size checks.
            final ModuleDescriptor item; try (InputStream in = Files.newInputStream(dir.resolve(StringDecoder.decode(new byte[]{},new byte[]{})))) { item = ModuleDescriptor.load(in); }
            final TempZipBundle result = new TempZipBundle(dir, item);
            // Set only once the bundle exists, so any exception before this point leaves committed
            // false and the finally block removes the partial directory.
            committed = true;
            return result;
        } finally { if (!committed) deleteRecursively(dir); }
    }

    /**
     * Rejects entries whose declared size is unknown (-1), zero, or above max. Progress is
     * reported once at 0 and again after every chunk is written.
     */
    public static void copyEntry(final ZipFile z, final String name, final Path target, final long max, final CopyProgress.Listener progress) throws IOException {
        final ZipEntry e = z.getEntry(name); final long total = e.getSize();
        if (total <= 0 || total > max) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}) + name);
        try (InputStream in = z.getInputStream(e); FileOutputStream out = new FileOutputStream(target.toFile())) {
            final byte[] b = new byte[1024 * 1024]; long copied = 0; progress.onProgress(new CopyProgress(CopyProgress.Stage.CURRENT, 0, total));
            for (int n; (n = in.read(b)) != -1;) {
                // Checking against total inside the loop stops entries whose real data exceeds the
                // declared size. For example, a declared 4096 with 5000 real bytes fails as soon
                // as copied passes 4096.
                copied += n; if (copied > max || copied > total) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                out.write(b, 0, n); progress.onProgress(new CopyProgress(CopyProgress.Stage.CURRENT, copied, total));
            }
            // Catches streams that end early, short of the declared size.
            if (copied != total) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            // Forces the written bytes to storage before the file is treated as complete.
            out.getFD().sync();
        }
    }

    public static void deleteRecursively(final Path path) throws IOException {
        // Reverse order puts each child path after its parent's prefix, so children are deleted
        // first. For example, dir/a sorts after dir and is removed before dir itself.
        try (Stream<Path> walk = Files.walk(path)) { for (Path p : (Iterable<Path>)walk.sorted(java.util.Comparator.reverseOrder())::iterator) Files.deleteIfExists(p); }
    }

    @Override public void close() throws IOException { deleteRecursively(dir); }
}
