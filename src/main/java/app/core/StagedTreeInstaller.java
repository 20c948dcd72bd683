/*
 * Copies up to 64 source files, the first being the main entry, into a fresh staging directory. It
 * records each copy's size and digest in a manifest written beside them, then moves the staging
 * directory to its final name in one step. The commit methods each build a SourceEntry list with
 * the main entry first and pass it to doCommit. doCommit validates the inputs, copies through
 * copyWithDigest, writes metadata through writeBytes and finishes with moveFile. Every created
 * directory and file gets its permissions from the stored setter, and cancellation is polled
 * between steps and on each copied chunk.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Stages entry files into a new directory tree and installs it with an atomic move.
 */
public final class StagedTreeInstaller {

    /**
     * Receives cumulative byte counts while copying and is polled for cancellation. onComplete
     * runs after the metadata file is written and before the final move, so an exception it throws
     * still triggers removal of the staged tree.
     */
    public interface ProgressListener {
        void onProgress(long processedBytes, long totalBytes);

        boolean isCanceled();

        default void onComplete(Manifest manifest) throws IOException {
            // Default implementation intentionally blank.
        }
    }

    /**
     * Carries no methods; the constructor stores a FilePermissionSetter here, and every use casts
     * it back.
     */
    public interface PermissionSetter {
    }

    /**
     * Mode values passed to the permission setter for directories and for files respectively.
     */
    private static final int DIRECTORY_MODE = 448;
    private static final int FILE_MODE = 384;

    /**
     * Tries an atomic rename first and falls back to a plain move only when the filesystem rejects
     * atomic moves; any other failure propagates.
     */
    public static void moveFile(File source, File destination) throws IOException {
        try {
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source.toPath(), destination.toPath());
        }
    }

    public static final String metadataFileName = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Reports nothing and never cancels; used by commitFromFiles.
     */
    public static final ProgressListener noOpListener = new ProgressListener() {
        @Override public void onProgress(long processedBytes, long totalBytes) {}
        @Override public boolean isCanceled() { return false; }
    };

    public final File directory;
    public final String namespace;
    public final PermissionSetter permissionSetter;
    public final Supplier<String> idSupplier;
    public final Runnable hook;

    /**
     * The setter is accepted as FilePermissionSetter but held through the PermissionSetter field,
     * so each permission call casts it back.
     */
    public StagedTreeInstaller(File directory, FilePermissionSetter permissionSetter, Supplier<String> idSupplier, Runnable hook, String namespace) {
        this.directory = directory;
        this.permissionSetter = permissionSetter;
        this.idSupplier = idSupplier;
        this.hook = hook;
        this.namespace = namespace;
    }

    /**
     * Synchronized like the other commit methods, so commits through them on one instance run one
     * at a time; the trimmed name must be non-blank, and the file becomes the sole type 1 entry.
     */
    public synchronized Manifest commitSingleFile(String name, long ttlMillis, File file, ProgressListener options) throws IOException {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return doCommit(name.trim(), ttlMillis, new ArrayList<>(Collections.singletonList(new SourceEntry(1, "", file))), options);
    }

    /**
     * Stages and commits the prepared files referenced by the commit request.
     */
    public synchronized Manifest commitRequest(CommitRequest request, ProgressListener options) throws IOException {
        if (request == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Capacity covers the items plus the leading main entry; the request directory goes first
        // because doCommit requires index 0 to be type 1.
        ArrayList<SourceEntry> sources = new ArrayList<SourceEntry>(request.items.size() + 1);
        sources.add(new SourceEntry(1, "", request.directory));
        for (CommitRequest.Entry entry : request.items) {
            sources.add(new SourceEntry(2, entry.name, entry.file));
        }
        return doCommit(request.name, request.ttlMillis, sources, options);
    }

    /**
     * Stages and commits the prepared files without progress reporting.
     */
    public synchronized Manifest commitFromFiles(String name, long ttlMillis, File file, ArrayList<CommitRequest.Entry> entries) throws IOException {
        // The name is passed through untrimmed and checked only by validateKey; with noOpListener,
        // only thread interruption can cancel.
        ArrayList<SourceEntry> sources = new ArrayList<SourceEntry>();
        sources.add(new SourceEntry(1, "", file));
        for (CommitRequest.Entry entry : entries) {
            sources.add(new SourceEntry(2, entry.name, entry.file));
        }
        return doCommit(name, ttlMillis, sources, noOpListener);
    }

    /**
     * Takes no lock itself, unlike the commit methods that call it.
     */
    public Manifest doCommit(String requestedName, long ttlMillis, ArrayList<SourceEntry> entries, ProgressListener progressListener) throws IOException {
        // 1. Init & Validate basic params
        validateKey(requestedName);
        // The hook runs at three points: here, after the metadata is written, and immediately
        // before the final move.
        hook.run();

        // Between 1 and 64 entries are accepted, and the first must be a type 1 entry.
        if (entries.isEmpty() || entries.size() > 64) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (entries.get(0).type != 1) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // 2. Validate Source Files and Calculate Total Bytes
        long totalProcessedBytes = 0L;
        for (SourceEntry e : entries) {
            File f = e.file;
            if (f == null || !f.isFile() || !f.canRead()) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            long len = f.length();
            // Each file and the running total are capped at 2147483648 bytes; the subtraction form
            // avoids overflow, e.g. a total of 1,500,000,000 plus a 700,000,000-byte file fails
            // because 2147483648 - 700,000,000 = 1,447,483,648 is below the total.
            if (len < 0L || len > 2147483648L) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (totalProcessedBytes > 2147483648L - len) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            totalProcessedBytes += len;
        }

        throwIfCanceled(progressListener);

        // 3. Generate Manifest metadata
        String committedId = idSupplier.get();
        String rootDirKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Placeholder manifest with one root entry and a zero-filled 32-byte digest; only its name
        // is used afterwards, for staging paths and the final manifest.
        Manifest.Entry rootEntry = new Manifest.Entry(1, rootDirKey, "", 0L, new byte[32]);
        Manifest manifest = new Manifest(committedId, requestedName, ttlMillis, Collections.singletonList(rootEntry));

        // 4. Staging Environment Setup
        ensureDirectory(directory);
        File tempRoot = new File(directory, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Confirms the temp root resolves directly under the storage directory before it is
        // created or used.
        checkParent(directory, tempRoot);
        ensureDirectory(tempRoot);

        // The staging directory and its move target are siblings in the temp root, each named from
        // the manifest name plus a suffix.
        final File stageDirectory = new File(tempRoot, manifest.name + StringDecoder.decode(new byte[]{}, new byte[]{}));
        final File stageMarker = new File(tempRoot, manifest.name + StringDecoder.decode(new byte[]{}, new byte[]{}));
        checkParent(tempRoot, stageDirectory);
        checkParent(tempRoot, stageMarker);

        // Refuses to reuse an existing staging directory or target, checking without following
        // symbolic links.
        if (Files.exists(stageDirectory.toPath(), LinkOption.NOFOLLOW_LINKS) || Files.exists(stageMarker.toPath(), LinkOption.NOFOLLOW_LINKS))
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // Created before the try, so a failure here leaves nothing for the cleanup;
        // createDirectory also fails if the path appeared after the check.
        Files.createDirectory(stageDirectory.toPath());
        try {
            ((FilePermissionSetter) permissionSetter).apply(stageDirectory, 1000, 1000, DIRECTORY_MODE);
            ArrayList<Manifest.Entry> entryManifest = new ArrayList<>();
            long written = 0;

            // 5. Copy Files
            for (int i = 0; i < entries.size(); i++) {
                SourceEntry e = entries.get(i);
                String tempName;
                // The main entry gets a fixed file name; other entries are named by formatting i -
                // 1, so the entry at index 1 is numbered 0.
                if (e.type == 1) {
                    tempName = StringDecoder.decode(new byte[]{13, -23, -49, -80, 88, -13, -14, 99}, new byte[]{});
                } else {
                    tempName = String.format(Locale.ROOT, StringDecoder.decode(new byte[]{66, 121, -30, 92, 73, 110, 44, -26, 6, -45, -119, 36, -22, -54}, new byte[]{}), i - 1);
                }

                File destination = new File(stageDirectory, tempName);
                // The quota shrinks as files are copied, so the shared limit applies to bytes
                // actually read even if a source grew after it was measured.
                long remainingQuota = 2147483648L - written;

                WriteResult res = copyWithDigest(e.file, destination, remainingQuota, written, totalProcessedBytes, progressListener);
                // Sizes come from the bytes copied, not from the earlier length check.
                written += res.size;

                entryManifest.add(new Manifest.Entry(e.type, tempName, e.name, res.size, res.digest));
            }

            // 6. Metadata Writing
            Manifest resultManifest = new Manifest(manifest.name, requestedName, ttlMillis, entryManifest);
            Manifest validated = resultManifest;
            throwIfCanceled(progressListener);

            File metaFile = new File(stageDirectory, metadataFileName);
            byte[] metaBytes = validated.toBytes();
            // Metadata is written inside the staging directory, so it moves together with the
            // files.
            writeBytes(metaFile, metaBytes);
            throwIfCanceled(progressListener);

            // 7. Hooks to final atomic reveal
            hook.run();
            progressListener.onComplete(validated);

            throwIfCanceled(progressListener);
            hook.run();
            // Where atomic moves are supported, the whole tree appears under its final name at
            // once; if the move fails, the staging directory still exists and is removed below.
            moveFile(stageDirectory, stageMarker);
            return validated;
        } catch (IOException | RuntimeException e) {
            // Remove the partially staged directory before rethrowing.
            if (Files.exists(stageDirectory.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                // DeleteVisitor removes each file before its directory; the original exception is
                // rethrown afterwards.
                Files.walkFileTree(stageDirectory.toPath(), new DeleteVisitor());
            }
            throw e;
        }
    }

    /**
     * Rejects the key when StringDecoder.contains reports a match against the namespace; runs
     * before any filesystem work.
     */
    public void validateKey(String key) throws IOException {
        if (StringDecoder.contains(namespace, key)) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void ensureDirectory(File directory) throws IOException {
        Path p = directory.toPath();
        // An existing path is accepted only as a real directory; a symbolic link, even one
        // pointing at a directory, is rejected.
        if (Files.exists(p, LinkOption.NOFOLLOW_LINKS)) {
            if (Files.isSymbolicLink(p) || !Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}) + directory);
            }
        } else {
            // Also creates missing parents; permissions are applied whether the directory existed
            // or was just created.
            Files.createDirectories(p);
        }
        ((FilePermissionSetter) permissionSetter).apply(directory, 1000, 1000, DIRECTORY_MODE);
    }

    /**
     * A source file to stage; type 1 is the main entry, type 2 an additional named entry.
     */
    public static final class SourceEntry {
        public final int type;
        public final String name;
        public final File file;

        public SourceEntry(int type, String name, File file) {
            this.type = type;
            // A null name becomes empty, matching the empty name used for main entries.
            this.name = name == null ? "" : name;
            this.file = file;
        }
    }

    /**
     * Bytes actually copied and the digest of exactly those bytes.
     */
    public static final class WriteResult {
        public final long size;
        public final byte[] digest;

        public WriteResult(long size, byte[] digest) {
            this.size = size;
            this.digest = digest;
        }
    }

    public WriteResult copyWithDigest(File source, File destination, long remainingCap, long writtenBeforehand, long totalBytes, ProgressListener progressListener) throws IOException {
        long written = 0L;
        // The source must be a readable regular file whose lowercased name ends with a required
        // suffix; a negative remaining cap is rejected up front.
        if (remainingCap < 0 || source == null || !source.isFile() || !source.canRead() || !source.getName().toLowerCase(Locale.ROOT).endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // The destination must lie directly under its own canonical parent, so names that resolve
        // elsewhere are refused.
        checkParent(destination.getParentFile(), destination);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (NoSuchAlgorithmException ex) {
            // A missing digest algorithm becomes an AssertionError rather than an IOException.
            throw new AssertionError(ex);
        }

        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(source), 1048576);
             FileOutputStream fileOutputStream = new FileOutputStream(destination);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1048576);) {
            byte[] buffer = new byte[1048576];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Checked before each chunk is written, so a cancel stops the copy within one 1
                // MiB read.
                throwIfCanceled(progressListener);
                written += read;
                // Checked before writing, so bytes past the cap never reach the destination; e.g.
                // with 10 bytes of quota left, a 12-byte read throws and none of it is written.
                if (written > remainingCap) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                bufferedOutputStream.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                // Progress is cumulative across entries because bytes from earlier files are
                // added.
                progressListener.onProgress(writtenBeforehand + written, totalBytes);
            }
            bufferedOutputStream.flush();
            // Flush, then fsync, so the data is on disk before the file is listed in the manifest
            // and moved.
            fileOutputStream.getFD().sync();
        }
        ((FilePermissionSetter) permissionSetter).apply(destination, 1000, 1000, FILE_MODE);
        return new WriteResult(written, digest.digest());
    }

    public static void throwIfCanceled(ProgressListener progressListener) throws InterruptedIOException {
        // isInterrupted leaves the interrupt flag set, so code further up the stack still sees it.
        if (progressListener.isCanceled() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static void checkParent(File parent, File destination) throws IOException {
        // Compares canonical paths, so a name containing '..' or resolving through a symbolic link
        // into another directory fails; a null parent also fails.
        if (parent == null || !parent.getCanonicalFile().equals(destination.getCanonicalFile().getParentFile())) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public void writeBytes(File destination, byte[] data) throws IOException {
        File parent = destination.getParentFile();
        checkParent(parent, destination);

        try (FileOutputStream outputStream = new FileOutputStream(destination);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
            // Synced before permissions are applied and before the staging directory is moved.
            outputStream.getFD().sync();
        }
        ((FilePermissionSetter) permissionSetter).apply(destination, 1000, 1000, FILE_MODE);
    }
}
