package app.core;

import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.IOException;

/**
 * Gives a staged file or directory its owner and mode (the stores write theirs as 1000:1000, 0700/0600).
 * A process may only hand a file to another owner when it runs as root; anywhere else (an app
 * process, the test sandbox) the owner stays the process's own and only the mode is set.
 */
public final class FilePermissionSetter implements CacheStore2.PermissionSetter {

    public void apply(File file, int uid, int gid, int mode) throws IOException {
        try {
            if (Os.getuid() == 0) {
                Os.chown(file.getPath(), uid, gid);
            }
            Os.chmod(file.getPath(), mode);
        } catch (ErrnoException e) {
            throw new IOException(file.getPath(), e);
        }
    }
}
