package app.core;

import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.IOException;

// Gives a file an owner, group and mode.
public final class PosixFileSetter {

    public final void apply(File file, int uid, int gid, int mode) throws IOException {
        try {
            Os.chown(file.getPath(), uid, gid);
            Os.chmod(file.getPath(), mode);
        } catch (ErrnoException e) {
            throw new IOException(e);
        }
    }
}
