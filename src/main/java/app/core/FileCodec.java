package app.core;

import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The snapshot store's per-file metadata: owner uid, group id and permission bits
 * (rwx for owner, group, others), 12 bytes.
 * {@link #read} takes them from a file, {@link #encode} checks a record and gives it the owner of
 * the app it is restored for (the content flag the store passes changes nothing here),
 * {@link #write} puts them on a restored file. Handing a file to another owner needs root;
 * without it (an app process, the test sandbox) the owner stays the process's own and only the
 * mode is set.
 */
public final class FileCodec implements SnapshotStore.ContentStore {
    public static final int SIZE = 12;

    public static byte[] encode(byte[] meta, int uid, int gid, boolean content) throws IOException {
        if (meta == null || meta.length != SIZE) {
            throw new IOException("bad file metadata");
        }
        int mode = ByteBuffer.wrap(meta).getInt(8);
        if ((mode & ~07777) != 0) {
            throw new IOException("bad file mode " + Integer.toOctalString(mode));
        }
        return ByteBuffer.allocate(SIZE).putInt(uid).putInt(gid).putInt(mode).array();
    }

    public byte[] read(Path file) throws IOException {
        try {
            StructStat stat = Os.lstat(file.toString());
            return ByteBuffer.allocate(SIZE).putInt(stat.st_uid).putInt(stat.st_gid).putInt(FilePermissionSetter.mode(file)).array();
        } catch (ErrnoException e) {
            throw new IOException(file.toString(), e);
        }
    }

    public void write(Path file, byte[] meta) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(meta);
        try {
            if (Os.getuid() == 0) {
                Os.lchown(file.toString(), buffer.getInt(0), buffer.getInt(4));
            }
        } catch (ErrnoException e) {
            throw new IOException(file.toString(), e);
        }
        Files.setPosixFilePermissions(file, FilePermissionSetter.permissions(buffer.getInt(8)));
    }
}
