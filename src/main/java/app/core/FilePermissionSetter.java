package app.core;

import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Gives a staged file or directory its owner and mode (the stores write theirs as 1000:1000, 0700/0600).
 * A process may only hand a file to another owner when it runs as root; anywhere else (an app
 * process, the test sandbox) the owner stays the process's own and only the mode is set.
 */
public final class FilePermissionSetter implements StagedTreeInstaller.PermissionSetter {
    // PosixFilePermission's constants run from owner read (0400) down to others execute (0001).
    private static final PosixFilePermission[] BITS = PosixFilePermission.values();

    public void apply(File file, int uid, int gid, int mode) throws IOException {
        try {
            if (Os.getuid() == 0) {
                Os.chown(file.getPath(), uid, gid);
            }
        } catch (ErrnoException e) {
            throw new IOException(file.getPath(), e);
        }
        Files.setPosixFilePermissions(file.toPath(), permissions(mode));
    }

    public static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < BITS.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                set.add(BITS[i]);
            }
        }
        return set;
    }

    public static int mode(Path file) throws IOException {
        int mode = 0;
        for (PosixFilePermission bit : Files.getPosixFilePermissions(file, LinkOption.NOFOLLOW_LINKS)) {
            mode |= 0400 >> bit.ordinal();
        }
        return mode;
    }
}
