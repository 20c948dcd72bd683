package app.core;

import java.io.File;
import java.io.IOException;

/** Relative document paths: '/'-separated names without empty, "." or ".." parts. */
public final class PathUtils {
    private PathUtils() {
    }

    public enum PathErrorCode {
        ESCAPE
    }

    /** A path that would leave the tree it is resolved in. */
    public static final class PathEscapeException extends IOException {
        public final PathErrorCode code;

        public PathEscapeException(PathErrorCode code) {
            super(code.name());
            this.code = code;
        }
    }

    /** Drops empty and "." parts; a ".." part would leave the tree and is refused. */
    public static String normalize(String path) throws PathEscapeException {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                throw new PathEscapeException(PathErrorCode.ESCAPE);
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(part);
        }
        return out.toString();
    }

    /** The path of {@code file} below {@code root}, in the platform's separators ("" for the root). */
    public static String relativize(File file, File root) {
        return root.toPath().relativize(file.toPath()).toString();
    }

    /** A relative path as a zip entry name: '/' separators. */
    public static String toZipPath(String path) {
        return path.replace(File.separatorChar, '/');
    }
}
