package app.core;

import java.io.File;

/** An archive file with its manifest (ItemInfo); a signed one has a header beside it that CacheEntryReader reads. */
public final class Archive {
    public final File file;
    public final ItemInfo info;
    public final boolean signed;

    public Archive(File file, ItemInfo info, boolean signed) {
        this.file = file;
        this.info = info;
        this.signed = signed;
    }

    public boolean isSigned() {
        return signed;
    }
}
