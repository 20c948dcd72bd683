package app.core;

import java.io.File;

// The heartbeat file last given its owner and mode, and the setter that does it.
public final class CacheFile {
    public final Object setter;
    public File current;

    public CacheFile(Object setter) {
        this.setter = setter;
    }
}
