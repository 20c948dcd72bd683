package app.core;

import java.io.File;
import java.io.IOException;

/** The app's bounded reader of regular files (AppUtils3.readFileBytes: no symlinks, non-empty, at most max bytes). */
public final class FileIo {
    private FileIo() {
    }

    public static final AppUtils3 reader = new AppUtils3(0);
    public static final FileReader DEFAULT = reader;

    /** A reader of bounded files. */
    public interface FileReader {
        static byte[] readBytes(File file, long max) throws IOException {
            return reader.readFileBytes(file, max);
        }
    }

    public static final class FileBytes {
        private FileBytes() {
        }

        public static byte[] readBytes(File file, long max) throws IOException {
            return reader.readFileBytes(file, max);
        }
    }
}
