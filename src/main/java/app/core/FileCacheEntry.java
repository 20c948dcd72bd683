/*
 * Pairs a file with a key that must be non-empty (an empty key throws IllegalArgumentException),
 * plus mutable access and modification times that start at Long.MIN_VALUE and an index that starts
 * at -1.
 */
package app.core;

import java.io.File;

public final class FileCacheEntry implements FileCache.Storage {
    public final File file;
    public final String key;
    public long lastAccessTime = Long.MIN_VALUE;
    public long lastModifiedTime = Long.MIN_VALUE;
    public int index = -1;

    public FileCacheEntry(final File file, final String key) {
        if (key.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        this.file = file;
        this.key = key;
    }
}
