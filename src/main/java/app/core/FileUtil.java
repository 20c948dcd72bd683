package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;

/** File checks before a downloaded file is opened. */
public final class FileUtil {
    /** Accepts only a regular file that is not a symbolic link. */
    public static void validate(File file) throws IOException {
        if (!Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
