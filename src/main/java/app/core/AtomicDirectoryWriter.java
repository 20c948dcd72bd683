/*
 * Stages a new copy of selected contents of a source directory under the root, then commits it in
 * one transaction. stageWrite copies entries into a temporary staging directory and records each
 * target name against its staged file, or null where nothing is staged. It writes and syncs a
 * caller-supplied data file, builds a DigestManifest from that map and writes the manifest into
 * the source directory. It then registers every entry with a TransactionalDirectory and commits.
 * listNames and deleteRecursively are helpers for merging directory listings and clearing the
 * staging area, and the constructor's root and name set are the only state shared between calls.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Each instance targets one root directory, and stageWrite may be called repeatedly on it because
 * the staging directory is cleared before use.
 */
public final class AtomicDirectoryWriter {
    /**
     * Names of top-level entries taken from the source directory into the files area; the
     * constructor stores the caller's set itself, so later changes to it are seen by stageWrite.
     */
    public final Set<String> keepNames;
    /**
     * Directory holding the staging directory, the target subdirectory, the checked existing
     * entries and every committed destination.
     */
    public final File root;

    /**
     * Adds the names of the direct children of a directory into the set, which merges and sorts
     * names from several calls without duplicates. It throws if the path is itself a symbolic link
     * or cannot be listed.
     */
    public static void listNames(File file, TreeSet set) throws IOException {
        Path path = file.toPath();
        int i = 0;
        // The link check is on the path itself, so a link pointing at a real directory is still
        // refused before any listing.
        if (Files.isSymbolicLink(path)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // listFiles returns null when the path is not a directory or cannot be read, which falls
        // through to the exception below.
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            int length = listFiles.length;
            while (i < length) {
                set.add(listFiles[i].getName());
                i++;
            }
            return;
        }
        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}) + file.getName());
    }

    /**
     * Removes a file or directory tree and does nothing when nothing exists at the path. A
     * symbolic link is not followed: the walk deletes the link itself rather than its target.
     */
    public static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public final FileVisitResult postVisitDirectory(Path path2, IOException iOException) throws IOException {
                // Directories are deleted only after all their children, and a failure while
                // reading one is rethrown so the walk stops with that directory still present.
                if (iOException == null) {
                    Files.delete(path2);
                    return FileVisitResult.CONTINUE;
                }
                throw iOException;
            }

            @Override
            public final FileVisitResult visitFile(Path path2, BasicFileAttributes basicFileAttributes) throws IOException {
                Files.delete(path2);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    public AtomicDirectoryWriter(File file, HashSet hashSet) {
        this.root = file;
        this.keepNames = hashSet;
    }

    /**
     * Returns the manifest of what was committed. Callers must supply a callback whose
     * beforeCommit is run just before the commit. Any IOException from copying, listing or the
     * commit propagates, but only after the staging directory has been removed.
     */
    public final DigestManifest stageWrite(File file, byte[] data, TransactionalDirectory.Callback callback) throws IOException {
        String stagingName = StringDecoder.decode(new byte[]{}, new byte[]{});
        File rootDir = this.root;
        File stagingDir = new File(rootDir, stagingName);
        // A staging path that is a symbolic link is refused outright with the IOException in the
        // else branch, before anything is deleted or created.
        if (!Files.isSymbolicLink(stagingDir.toPath())) {
            // The staging directory is rebuilt on each call and always removed afterwards.
            deleteRecursively(stagingDir.toPath());
            Files.createDirectory(stagingDir.toPath());
            try {
                // The TreeMap keeps keys sorted, so the manifest and the order of addEntry calls
                // depend only on the names, not on the order in which entries were staged.
                TreeMap<String, File> treeMap = new TreeMap<>();
                treeMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), file);
                String copyName = StringDecoder.decode(new byte[]{}, new byte[]{});
                File stagedCopy = new File(stagingDir, copyName);
                String sourceName = StringDecoder.decode(new byte[]{}, new byte[]{});
                Path path = new File(file, sourceName).toPath();
                Files.walkFileTree(path, new CopyFileVisitor(stagedCopy.toPath(), path));
                treeMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), stagedCopy);
                String sourceSubName = StringDecoder.decode(new byte[]{}, new byte[]{});
                File sourceSubDir = new File(file, sourceSubName);
                String targetSubName = StringDecoder.decode(new byte[]{}, new byte[]{});
                File targetSubDir = new File(rootDir, targetSubName);
                // A target subdirectory that is a symbolic link fails with the IOException after
                // this block; a missing one is created so it can be listed.
                if (!Files.isSymbolicLink(targetSubDir.toPath())) {
                    if (!targetSubDir.exists()) {
                        Files.createDirectory(targetSubDir.toPath());
                    }
                    // Union of child names from the source and target subdirectories, less one
                    // excluded name. For example, source holding a and b and target holding b and
                    // c gives a, b and c: a and b are copied, while c maps to null because the
                    // source lacks it.
                    TreeSet treeSet = new TreeSet();
                    listNames(sourceSubDir, treeSet);
                    listNames(targetSubDir, treeSet);
                    treeSet.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String stagedSubName = StringDecoder.decode(new byte[]{}, new byte[]{});
                    File stagedSubDir = new File(stagingDir, stagedSubName);
                    Files.createDirectory(stagedSubDir.toPath());
                    Iterator it = treeSet.iterator();
                    while (it.hasNext()) {
                        String name = (String) it.next();
                        File source = new File(sourceSubDir, name);
                        File staged = null;
                        // With NOFOLLOW_LINKS a dangling symbolic link still counts as existing
                        // and is handed to the copy visitor.
                        if (Files.exists(source.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                            staged = new File(stagedSubDir, name);
                            Path sourcePath = source.toPath();
                            Files.walkFileTree(sourcePath, new CopyFileVisitor(staged.toPath(), sourcePath));
                        }
                        treeMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}) + name, staged);
                    }
                    String stagedFilesName = StringDecoder.decode(new byte[]{}, new byte[]{});
                    File stagedFilesDir = new File(stagingDir, stagedFilesName);
                    Files.createDirectory(stagedFilesDir.toPath());
                    // A new set is built so the extra name added next does not change the shared
                    // keepNames set.
                    TreeSet treeSet2 = new TreeSet(this.keepNames);
                    treeSet2.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    Iterator it2 = treeSet2.iterator();
                    while (it2.hasNext()) {
                        String name = (String) it2.next();
                        File existing = new File(rootDir, StringDecoder.decode(new byte[]{}, new byte[]{}) + name);
                        // An existing entry under the root that is present but not a regular file,
                        // such as a directory or a link, stops the whole write with an IOException
                        // naming it.
                        if (Files.exists(existing.toPath(), LinkOption.NOFOLLOW_LINKS) && !Files.isRegularFile(existing.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}) + name);
                        }
                        File source = new File(file, name);
                        File staged = null;
                        if (Files.exists(source.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                            staged = new File(stagedFilesDir, name);
                            // One particular name is not copied as is: the permissions of the
                            // source file itself are changed, and its bytes are passed through
                            // JsonFilter.sanitizeBytes before being written to the staged copy.
                            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(name)) {
                                Files.setPosixFilePermissions(source.toPath(), PosixFilePermissions.fromString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                                Files.write(staged.toPath(), JsonFilter.sanitizeBytes(Files.readAllBytes(source.toPath())));
                            } else {
                                Path sourcePath = source.toPath();
                                Files.walkFileTree(sourcePath, new CopyFileVisitor(staged.toPath(), sourcePath));
                            }
                            Files.setPosixFilePermissions(staged.toPath(), PosixFilePermissions.fromString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                        }
                        treeMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}) + name, staged);
                    }
                    // Every reserved manifest name is mapped to null, so these targets are passed
                    // to addEntry with no staged file.
                    for (String reserved : DigestManifest.reservedNames) {
                        treeMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}) + reserved, null);
                    }
                    String dataFileName = StringDecoder.decode(new byte[]{}, new byte[]{});
                    File dataFile = new File(stagingDir, dataFileName);
                    // The data is flushed to disk with getFD().sync() before the manifest is
                    // computed from it and before the commit.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(dataFile)) {
                        fileOutputStream.write(data);
                        fileOutputStream.getFD().sync();
                    }
                    Files.setPosixFilePermissions(dataFile.toPath(), PosixFilePermissions.fromString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    String dataKey = StringDecoder.decode(new byte[]{}, new byte[]{});
                    treeMap.put(dataKey, dataFile);
                    // The manifest covers every key in the map, including null entries and the
                    // data file, and is written into the source directory rather than the root.
                    DigestManifest fromFiles = DigestManifest.fromFiles(treeMap);
                    fromFiles.write(new File(file, StringDecoder.decode(new byte[]{}, new byte[]{})));
                    TransactionalDirectory transactionalDirectory = new TransactionalDirectory(rootDir);
                    // The data key is skipped in this loop so the data file is registered exactly
                    // once, after all other entries.
                    for (Map.Entry<String, File> entry : treeMap.entrySet()) {
                        if (!entry.getKey().equals(dataKey)) {
                            transactionalDirectory.addEntry(entry.getValue(), new File(rootDir, entry.getKey()));
                        }
                    }
                    // The data file is added last.
                    transactionalDirectory.addEntry(dataFile, new File(rootDir, dataKey));
                    // beforeCommit runs after all staging and the manifest write; the commit
                    // receives a FieldBinding holding this writer, the manifest and the callback.
                    callback.beforeCommit();
                    transactionalDirectory.commit(new FieldBinding(this, fromFiles, callback));
                    return fromFiles;
                }
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            } finally {
                deleteRecursively(stagingDir.toPath());
            }
        } else {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
