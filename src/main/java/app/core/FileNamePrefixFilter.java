package app.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that start with a given prefix followed by a dot.
 */
public final class FileNamePrefixFilter implements FilenameFilter {
    public final String prefix;

    public FileNamePrefixFilter(final String prefix) {
        this.prefix = prefix;
    }

    /**
     * Accepts files which are labeled with "prefix.*".
     *
     * @param directory the directory in which the file was found
     * @param filename the name of the file
     */
    @Override
    public final boolean accept(File directory, String filename) {
        return filename.startsWith(prefix + ".");
    }
}
