package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * The snapshot lock (RetryAction, FileStorage): before a snapshot is taken or restored, each of the app's file roots
 * must be free, that is no one holds the lock file beside it. Taking the lock once proves it; it is let go at once.
 */
public final class FileRootLock {
    private FileRootLock() {
    }

    public static void cleanFile(File... roots) throws IOException {
        for (File root : roots) {
            File lockFile = new File(root.getPath() + ".lock");
            File parent = lockFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); FileChannel channel = raf.getChannel()) {
                FileLock lock = channel.tryLock();
                if (lock == null) {
                    throw new IOException("in use: " + root);
                }
                lock.release();
            } catch (OverlappingFileLockException e) {
                throw new IOException("in use: " + root, e);
            }
        }
    }
}
