/*
 * Filters file names by mode: mode 0 accepts names that match a regular expression; any other mode
 * accepts names ending in a fixed suffix, except DiskCache.indexFileName.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter implements java.io.FilenameFilter {

    public final int mode;

    public FileNameFilter(final int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(final File dir, final String name) {
        switch (mode) {
            case 0:
                return name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
            default:
                return name.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !DiskCache.indexFileName.equals(name);
        }
    }
}
